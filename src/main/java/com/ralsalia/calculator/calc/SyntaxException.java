package com.ralsalia.calculator.calc;

/**
 * Thrown by the expression parser for text that is not a well-formed expression.
 */
public class SyntaxException extends Exception {
    public SyntaxException(String message) {
        super(message);
    }
}
