/*
 * Writes one printable page into a file through a JDK stream print service that turns Printable
 * input into the requested byte format. The first constructor does the printing; the second wraps
 * an AWT component as a Printable that scales it to fit, then hands it to the first.
 */
package treeviewer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.SimpleDoc;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;

/**
 * Prints to a file in a stream format such as PostScript (one page), through the JDK's stream
 * print services.
 */
public class PrintPostScript {

	public PrintPostScript(Printable printable, File file, DocFlavor.BYTE_ARRAY type) {
		// Only factories that accept a Printable document and emit the requested MIME type
		// qualify, and the first one found is used.
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PRINTABLE, type.getMimeType());
		if (factories.length == 0) {
			throw new IllegalArgumentException("no print service writes " + type.getMimeType());
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				StreamPrintService service = factories[0].getPrintService(out);
				service.createPrintJob().print(new SimpleDoc(printable, DocFlavor.SERVICE_FORMATTED.PRINTABLE, null),
						new HashPrintRequestAttributeSet());
			} finally {
				// The stream is closed even when the print job fails, so the file is not left
				// open.
				out.close();
			}
		} catch (IOException e) {
			// Both checked failures are rethrown unchecked, so neither constructor declares
			// exceptions.
			throw new IllegalStateException("cannot write " + file, e);
		} catch (PrintException e) {
			throw new IllegalStateException("cannot print to " + file, e);
		}
	}

	/** Prints the component, scaled down to the page when it is larger. */
	public PrintPostScript(final Component component, File file, DocFlavor.BYTE_ARRAY type) {
		this(component instanceof Printable ? (Printable) component : new Printable() {
			public int print(Graphics g, PageFormat page, int index) {
				// Any page index above zero is refused, which makes the output exactly one page.
				if (index > 0) return NO_SUCH_PAGE;
				Graphics2D g2 = (Graphics2D) g;
				g2.translate(page.getImageableX(), page.getImageableY());
				// Example: a 1000x400 component on a 500x700 imageable area gives min(0.5, 1.75) =
				// 0.5; the outer min keeps smaller components at full size, and max(1, ...) avoids
				// dividing by a zero width or height.
				double scale = Math.min(1, Math.min(page.getImageableWidth() / Math.max(1, component.getWidth()),
						page.getImageableHeight() / Math.max(1, component.getHeight())));
				g2.scale(scale, scale);
				component.printAll(g2);
				return PAGE_EXISTS;
			}
		}, file, type);
	}
}
