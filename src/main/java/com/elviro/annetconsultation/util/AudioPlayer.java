package com.elviro.annetconsultation.util;

/**
 * The name the incoming-call screen gives {@link MessageSender}: one looping sound (the ring tone)
 * played from an asset, and stopped.
 */
public class AudioPlayer extends MessageSender {
}
