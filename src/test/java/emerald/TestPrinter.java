package emerald;

import java.io.ByteArrayOutputStream;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

/**
 * The printer of the tests (a printer is a device): the JDK's PostScript stream service, offered
 * in the print dialog, writing into PRINTED. Registered in META-INF/services.
 */
public class TestPrinter extends PrintServiceLookup {
  static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();
  static final PrintService SERVICE = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
    DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(PRINTED);

  public PrintService getDefaultPrintService() {
    return SERVICE;
  }

  public PrintService[] getPrintServices() {
    return new PrintService[] {SERVICE};
  }

  public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
    return flavor == null || SERVICE.isDocFlavorSupported(flavor) ? getPrintServices()
      : new PrintService[0];
  }

  public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
    return new MultiDocPrintService[0];
  }
}
