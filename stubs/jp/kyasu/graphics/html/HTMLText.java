/* Stand-in for the jp.kyasu library (no registry serves it), written from this project's callers. */
package jp.kyasu.graphics.html;

import jp.kyasu.graphics.Text;

/** The styled text of an HTML page, as read by HTMLReader. */
public class HTMLText extends Text {
  HTMLText() {
  }
}
