package com.elviro.annetconsultation.engine;

/**
 * The name the questionnaire screen gives {@link ConsultApi}: sending a questionnaire into a
 * consulting room.
 */
public class ApiEngine extends ConsultApi {
}
