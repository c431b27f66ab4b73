/* Stand-in for the jp.kyasu library (no registry serves it), written from this project's callers. */
package jp.kyasu.awt;

/** A plain top-level window. */
public class Frame extends java.awt.Frame {
  public Frame() {
  }
}
