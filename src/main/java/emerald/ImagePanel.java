/*
 * Paints one image over its background, placed or stretched by an alignment code whose low four
 * bits choose the horizontal placement and the next four bits the vertical. Images are set by name
 * through an image loader or directly, and setupImage blocks until the width and height are known
 * before storing the image and scheduling a repaint.
 */
package emerald;

import borland.jbcl.util.ImageLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.io.IOException;

final public class ImagePanel extends Panel
{

    protected Image image;
    protected String imageName;

    public ImagePanel()
    {
	setSize(100, 100);
    }

    public void setImageName(String name)
	    throws IOException
    {
	// A null or empty name clears both fields, so the panel paints only its background.
	if(name == null || name.equals(""))
	{
	    imageName = null;
	    image = null;
	    repaint(100L);
	} else
	{
	    Image loadedImage = ImageLoader.load(name, this);
	    setupImage(loadedImage, name);
	}
    }

    public String getImageName()
    {
	return imageName;
    }

    public void setImage(Image newImage)
	    throws IOException
    {
	// Passes an empty name, so getImageName returns an empty string afterwards.
	setupImage(newImage, "");
    }

    public Image getImage()
    {
	return image;
    }

    public void setAlignment(int newAlignment)
    {
	alignment = newAlignment;
    }

    public int getAlignment()
    {
	return alignment;
    }

    protected void setupImage(Image newImage, String name)
	    throws IOException
    {
	prepareImage(newImage, this);
	int status;
	// wait until width and height are known, fail on load error
	do	{
	    status = checkImage(newImage, this);
	    // 0x40 is the image observer's error flag; the loop ends once the width (1) and height (2)
	    // flags are both set.
	    if((status & 0x40) != 0)
				throw new IOException("File not found: " + name);
	} while((status & 3) != 3);
	imageName = name;
	if(isVisible())
	{
	    Graphics g = getGraphics();
	    if(g != null)
	    {
		g.setColor(getBackground());
		g.fillRect(0, 0, getSize().width, getSize().height);
	    }
	}
	image = newImage;
	repaint(100L);
    }

    public Dimension getPreferredSize()
    {
	return image != null ? new Dimension(image.getWidth(this), image.getHeight(this)) : new Dimension(100, 100);
    }

    public void update(Graphics g)
    {
	// Skips the default clear because paint fills the whole area itself.
	paint(g);
    }

    public void paint(Graphics g)
    {
	Dimension size = getSize();
	Color color = g.getColor();
	g.setColor(getBackground());
	g.fillRect(0, 0, size.width, size.height);
	if(image != null)
	{
	    int width = image.getWidth(null);
	    int height = image.getHeight(null);
	    int x = 0;
	    int drawWidth = 0;
	    int y = 0;
	    int drawHeight = 0;
	    // Horizontal: 2 centres, 3 right-aligns, 4 stretches to the panel width, anything else
	    // draws at natural width from x = 0; e.g. a 50-pixel image centred in a 94-pixel panel
	    // gets x = 22.
	    switch(alignment & 0xf)
	    {
	    case 0:
		// fall through
	    default:
		drawWidth = width;
		break;

	    case 2:
		x = (size.width - width) / 2;
		drawWidth = width;
		break;

	    case 3:
		x = size.width - width;
		drawWidth = width;
		break;

	    case 4:
		drawWidth = size.width;
		break;
	    }
	    // Vertical uses 32 centre, 48 bottom, 64 stretch; the default 68 is 4 plus 64, so the
	    // image fills the panel.
	    switch(alignment & 0xf0)
	    {
	    case 0:
		// fall through
	    default:
		drawHeight = height;
		break;

	    case 32:
		y = (size.height - height) / 2;
		drawHeight = height;
		break;

	    case 48:
		y = size.height - height;
		drawHeight = height;
		break;

	    case 64:
		drawHeight = size.height;
		break;
	    }
	    try
	    {
		g.drawImage(image, x, y, drawWidth, drawHeight, this);
	    }
	    catch(ArithmeticException e) { }
	}
	g.setColor(color);
    }

    protected int alignment = 68;
}
