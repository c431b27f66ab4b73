/* Stand-in for the jp.kyasu library (no registry serves it), written from this project's callers. */
package jp.kyasu.graphics;

import java.awt.Image;
import java.io.File;
import javax.imageio.ImageIO;

/** An image loaded from a file relative to the working directory; a file that cannot be read gives no image. */
public class VImage {
  private Image image;

  public VImage(String path) {
    try {
      image = ImageIO.read(new File(path));
    } catch (Exception e) {
      image = null;
    }
  }

  /** The loaded image, or null. */
  public Image getImage() {
    return image;
  }

  public int getWidth() {
    return image == null ? 0 : image.getWidth(null);
  }

  public int getHeight() {
    return image == null ? 0 : image.getHeight(null);
  }
}
