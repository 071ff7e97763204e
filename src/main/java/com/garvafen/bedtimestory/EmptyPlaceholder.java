/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.garvafen.bedtimestory;

class EmptyPlaceholder {}
