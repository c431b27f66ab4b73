/* Stand-in for the jclass.util library (no registry serves it), written from this project's callers. */
package jclass.util;

/** Order for JCqsort. */
public interface JCSortInterface {
  /** True iff a sorts strictly after b. */
  boolean compare(Object a, Object b);
}
