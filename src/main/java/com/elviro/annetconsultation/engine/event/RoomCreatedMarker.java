/*
 * Declares an empty type with no state, so instances differ only by class.
 */
package com.elviro.annetconsultation.engine.event;

public class RoomCreatedMarker {
}
