/*
 * Mutable holder for three int values with public fields.
 */
package unnamed;

public final class IntTriple {
    public int first;
    public int second;
    public int third;
}
