package ru.pelvaFen.net.entities;

/**
 * How far a download is: the total length (-1 when the server sends none), the bytes read so far
 * and the picture's size as the server names it.
 */
public class ProgressInfo {
    /**
     * This is -1 when the length is unknown, so check it before working out a percentage.
     */
    public long contentLenght;
    public long readingLenght;
    public String size;
}
