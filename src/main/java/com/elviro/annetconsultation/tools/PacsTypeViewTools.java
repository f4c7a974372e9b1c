/*
 * Serializable marker type with no fields or methods.
 */
package com.elviro.annetconsultation.tools;

import java.io.Serializable;

public class PacsTypeViewTools implements Serializable {
}
