package com.elviro.annetconsultation.jni;

public class DcmtkJni {
}
