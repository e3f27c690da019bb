package treebank.hpsg;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.text.BadLocationException;

import calbezo.data.CrawlScheduler;
import calbezo.gui.NavigationMenuPanel;
import calbezo.gui.TestFrame;

import moriv.MoriVFrame;

import treeviewer.hpsg.HPSGFeatureStructurePanel;

public class LexicalEntry extends HPSGFeatureStructure implements Serializable {

	private static final long serialVersionUID = 8252859868463886146L;
	
	private static String Lexical_Entry_For = "Lexical entry for ";
	private String lexemeName;
	
	/**
	 * Creates a lexical entry sharing the root of the given feature structure.
	 *
	 * @param origFS
	 * @param lexemeName
	 */
	public LexicalEntry(HPSGFeatureStructure origFS, String lexemeName) {
		super(origFS.getRoot(),null);
		this.lexemeName = lexemeName;
	}
	
	public String toString() {
		return getLexemeName();
	}
	
	public String getLexemeName() {
		return lexemeName;
	}
	
	/**
	 * Recursively find a component of a certain class inside
	 * of a container.
	 * 
	 * @param cont the base container to search in.
	 * @param componentClass the type of component that we are looking for.
	 * @return the component found, or null if not found.  If more than one component of 
	 * the given class is found, the first one will be returned.
	 */
	public static Component getFSPanel(Container cont, Class componentClass) {
		// Depth-first search. Only Containers are checked, and the class must match exactly, so
		// subclasses are not found. Each visited class is printed.
		Component[] cs = cont.getComponents();
		for ( int i = 0; i < cs.length; i++ ) {
			System.out.println("class: " + cs[i].getClass());
			if ( cs[i] instanceof Container) {
				if ( cs[i].getClass().equals(componentClass) ) {
					return cs[i];
				} else {
					Container c = (Container)cs[i];
					Component ret = getFSPanel( c, componentClass );
					if ( ret != null ) {
						return ret;
					}
				}
			}
		}
		return null;
	}
	
	private static class LexicalEntryComparator implements Comparator, Serializable{
		
		private static final long serialVersionUID = 7540823500754634307L;

		public int compare(Object o1, Object o2) {
			// Ordering is by toString, which is the lexeme name, so a TreeSet using this
			// comparator keeps one entry per name.
			return o1.toString().intern().compareTo(o2.toString().intern());
		}
		
	}
	
	/**
	 * The directory where all LexicalEntries will be saved, with names like advance.LexicalEntry
	 * for the word advance.
	 */
	public static File lexEntryDir = new File(System.getProperty("lexentry.dir", "c:/pennderiv/lexentries/"));
	static {
		// Runs when the class loads; mkdir creates only the last directory level.
		if ( !lexEntryDir.exists() ) lexEntryDir.mkdir();
	}
	
	/**
	 * Loads a lexical entry for a given lexeme.
	 * 
	 * @param lexemeName
	 * @return the lexical entry stored for the lexeme.
	 */
	public static LexicalEntry loadLexicalEntry(String lexemeName) {
		// Entries are stored one per file, named after the lexeme, as the -convert branch writes
		// them.
		File lexNamedEntryFile = new File(lexEntryDir, lexemeName + ".LexicalEntry");
		return (LexicalEntry)CrawlScheduler.loadObject(lexNamedEntryFile, false);
	}
	
	public static void main(String[] args) {
		String lexEntryFileName = "ArrayList.LexicalEntry";
		File lexentryFile = new File(lexEntryDir, lexEntryFileName);
		// -view shows the first entry of the saved set, -convert splits that set into per-lexeme
		// files, and any other arguments start the crawl.
		if ( args.length == 1 && args[0].equals("-view") ) {
			TreeSet<LexicalEntry> entries = 
				(TreeSet<LexicalEntry>)CrawlScheduler.loadObject(lexentryFile, false);
			HPSGFeatureStructurePanel panel = new HPSGFeatureStructurePanel(entries.first(), null, null);
			new TestFrame( 
					new NavigationMenuPanel.OuterPanel(
							new NavigationMenuPanel(panel)
					)
			);
		} else if ( args.length == 1 && args[0].equals("-convert") ) {
			TreeSet<LexicalEntry> entries = 
				(TreeSet<LexicalEntry>)CrawlScheduler.loadObject(lexentryFile, false);
			Iterator<LexicalEntry> iterator = entries.iterator();
			while ( iterator.hasNext() ) {
				LexicalEntry entry = iterator.next();
				// write the lexical entry to the new location with proper name
				String lexemeName = entry.getLexemeName();
				File lexNamedEntryFile = new File(lexEntryDir, lexemeName + ".LexicalEntry");
				CrawlScheduler.saveObject(lexNamedEntryFile, entry, false);
			}
		} else {
			MoriVFrame mf = new MoriVFrame();
	
			TreeSet<LexicalEntry> fsList = new TreeSet<LexicalEntry>(new LexicalEntryComparator());
			// crawl arguments: [urlHeader [firstEntry [endEntry]]]
			String lexEntryURLHeader = args.length > 0 ? args[0] :
				"http://grammar-server.example:27109/cgi-lilfes/moriv?page=grammar:display&lexentry=";
			int firstEntry = args.length > 1 ? Integer.parseInt(args[1]) : 0;
			int endEntry = args.length > 2 ? Integer.parseInt(args[2]) : 2259;
			for ( int i = firstEntry; i < endEntry; i++ ) {
				System.out.println("processing entry # " + i);
				try {
					URL lexEntryURL = new URL( lexEntryURLHeader + i);
					mf.setPage(lexEntryURL);
					// The loop below reloads the page every second until the panel appears; an
					// entry whose page shows none after 5 reloads is reported and skipped.
					Thread.sleep(1000);
					HPSGFeatureStructurePanel panel;
					int reloads = 0;
					while ( (panel = (HPSGFeatureStructurePanel)getFSPanel( mf.getPane(), 
										HPSGFeatureStructurePanel.class)) == null && reloads++ < 5 ) {
						mf.setPage(lexEntryURL);
						Thread.sleep(1000); 
						System.out.println("waiting for swing.... ");
					}
					if ( panel == null ) {
						System.out.println("no feature structure for entry # " + i);
						continue;
					}
					HPSGFeatureStructure fs = panel.getXmlFeatureStructure();
					String text = mf.getPane().getDocument().getText(0, mf.getPane().getDocument().getLength());
					
					// The name is the rest of the first line starting with the prefix; with no
					// such line, text keeps the whole page.
					String[] lines = text.split("\\n");
					for ( int j = 0; j < lines.length; j++ ) {
						String line = lines[j];
						if ( line.startsWith( Lexical_Entry_For ) ) {
							text = line.substring(Lexical_Entry_For.length());
							break;
						}
					}
					// An entry whose name is already in the set is not added.
					fsList.add( new LexicalEntry( fs, text ) );
					
				} catch (MalformedURLException e) {
					// A failed entry is reported and skipped; the loop continues with the next
					// index.
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
	
			}
			// The set is written only after all indices are processed.
			CrawlScheduler.saveObject(lexentryFile, fsList, false);
		}
	}
	
}
