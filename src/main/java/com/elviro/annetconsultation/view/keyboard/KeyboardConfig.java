/*
 * Holds one process-wide mutable flag, enabled, which starts as false.
 */
package com.elviro.annetconsultation.view.keyboard;

public class KeyboardConfig {
  public static boolean enabled = false;
}
