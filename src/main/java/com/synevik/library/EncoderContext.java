/*
 * Holds the state of one Data Matrix encoding run over a message limited to ISO-8859-1: the read
 * position, the codewords written so far and the chosen symbol. Encoders read characters at pos,
 * append codewords, and call updateSymbolInfo as output grows. setSkipAtEnd hides trailing
 * characters from every count of what remains.
 */
package com.synevik.library;

import com.google.zxing.Dimension;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import java.nio.charset.StandardCharsets;

final class EncoderContext {
    private final StringBuilder codewords;
    private final String message;
    private SymbolShapeHint encodingMode;
    private int newMode;
    private SymbolInfo symbolInfo;
    private int endIndex;
    private Dimension maxShape;
    private Dimension minShape;
    int pos;

    /**
     * getBytes turns each unmappable character into '?', so a '?' byte where the input holds some
     * other character means the message cannot be encoded. For "a€" the second byte is '?' but
     * charAt(1) is '€', so the constructor throws.
     */
    EncoderContext(String str) {
        byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1);
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            char c = (char) (b & 255);
            if (c != '?' || str.charAt(sb.length()) == '?') {
                sb.append(c);
            } else {
                throw new IllegalArgumentException("Message contains characters outside ISO-8859-1 encoding.");
            }
        }
        this.message = sb.toString();
        this.encodingMode = SymbolShapeHint.FORCE_NONE;
        this.codewords = new StringBuilder(str.length());
        this.newMode = -1;
    }

    public void setShapeLimits(Dimension symbolShape, Dimension symbolShape2) {
        this.minShape = symbolShape;
        this.maxShape = symbolShape2;
    }

    /**
     * Keeps the current symbol while it still has room for i codewords, and looks up a larger one
     * only when it does not. The final true argument makes zxing's lookup throw, rather than
     * return null, when no symbol fits.
     */
    public void updateSymbolInfoFor(int i) {
        SymbolInfo symbolInfo = this.symbolInfo;
        if (symbolInfo == null || i > symbolInfo.getDataCapacity()) {
            this.symbolInfo = SymbolInfo.lookup(i, this.encodingMode, this.minShape, this.maxShape, true);
        }
    }

    private int remainingChars() {
        return this.message.length() - this.endIndex;
    }

    public int getCodewordCount() {
        return this.codewords.length();
    }

    public StringBuilder getCodewords() {
        return this.codewords;
    }

    public char getCurrentChar() {
        return this.message.charAt(this.pos);
    }

    public String getMessage() {
        return this.message;
    }

    public int getNewMode() {
        return this.newMode;
    }

    /**
     * Counts characters from pos up to the skipped tail: a 10-character message with
     * setSkipAtEnd(2) and pos 3 gives 5.
     */
    public int getRemainingCount() {
        return remainingChars() - this.pos;
    }

    public SymbolInfo getSymbolInfo() {
        return this.symbolInfo;
    }

    /**
     * -1 means no pending mode switch, the same value the constructor starts with.
     */
    public void resetNewMode() {
        this.newMode = -1;
    }

    public void resetSymbolInfo() {
        this.symbolInfo = null;
    }

    public void setSkipAtEnd(int i) {
        this.endIndex = i;
    }

    public void setEncodingMode(SymbolShapeHint encodingMode) {
        this.encodingMode = encodingMode;
    }

    public void setNewMode(int i) {
        this.newMode = i;
    }

    public void updateSymbolInfo() {
        updateSymbolInfoFor(getCodewordCount());
    }

    public boolean hasMoreChars() {
        return this.pos < remainingChars();
    }

    public void writeChar(char c) {
        this.codewords.append(c);
    }

    public void writeString(String str) {
        this.codewords.append(str);
    }
}
