/* Stand-in for the jclass.util library (no registry serves it), written from this project's callers. */
package jclass.util;

import java.util.Vector;

/** A plain Vector. */
public class JCVector extends Vector {
  public JCVector() {
  }
}
