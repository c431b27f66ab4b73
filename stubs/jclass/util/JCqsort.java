/* Stand-in for the jclass.util library (no registry serves it), written from this project's callers. */
package jclass.util;

import java.util.Vector;

/** Sorts a Vector of Vectors in place, ascending by one element of each item. */
public class JCqsort {
  private final Vector v;
  private final JCSortInterface cmp;

  public JCqsort(Vector v, JCSortInterface cmp) {
    this.v = v;
    this.cmp = cmp;
  }

  /**
   * Sorts by element key of each item and returns the permutation: result[i] is the old index of
   * the item now at i.
   */
  public int[] sort(int key) {
    int n = v.size();
    Integer[] order = new Integer[n];
    for (int i = 0; i < n; i++)
      order[i] = i;
    Object[] keys = new Object[n];
    for (int i = 0; i < n; i++)
      keys[i] = ((Vector) v.elementAt(i)).elementAt(key);
    java.util.Arrays.sort(order, (a, b) -> cmp.compare(keys[a], keys[b]) ? 1
        : cmp.compare(keys[b], keys[a]) ? -1 : 0);
    Object[] items = v.toArray();
    int[] result = new int[n];
    for (int i = 0; i < n; i++) {
      result[i] = order[i];
      v.setElementAt(items[order[i]], i);
    }
    return result;
  }
}
