/*
 * Result type with only the inherited result code and message, adding no fields.
 */
package app.card.model;

public class EmptyModel extends OperationResult {}
