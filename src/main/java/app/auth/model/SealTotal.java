package app.auth.model;

/**
 * The enterprise seals LoadSealTotalTask hands back (no fields are read).
 */
public class SealTotal {
}
