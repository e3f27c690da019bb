package Causality.types;

/**
 * The document a causality event belongs to; it carries nothing yet.
 */
public class Document {
}
