package org.ixnomex.workflowui;

import d.D;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import calbezo.CustomFileFilter;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.cas.Type;
import org.apache.uima.resource.metadata.TypeSystemDescription;
import org.apache.uima.tools.images.Images;
import org.apache.uima.tools.util.gui.FileChooserBugWorkarounds;
import org.apache.uima.util.InvalidXMLException;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.comparable.gui.ComparisonListTabbedPane;
import org.ixnomex.rmi.RmiServer;
import org.ixnomex.workflowui.gui.TypeSystemBrowser;
import org.ixnomex.workflowui.gui.TypeSystemSelectionListener;
import org.ixnomex.workflowui.gui.WorkflowMenu;
import org.ixnomex.workflowui.session.PerformanceReportPanel;
import org.ixnomex.workflowui.session.SessionResultFrame;
import org.ixnomex.workflowui.workflow.AEDescriptionController;
import org.ixnomex.workflowui.workflow.CpmPanel;
import org.xml.sax.SAXException;


/**
 * Main application window; as an ActionListener it handles the About and Exit items, told apart in
 * actionPerformed by the identity of the event source.
 */
public class CpmFrame extends javax.swing.JFrame implements ActionListener {
    
    /**
     * Command-line flag recognized only as the first argument; it makes main register the built
     * frame with the RMI server.
     */
    public static final String APPLICATION_OPTION_RMI = "-rmi";
    private static final String IXNOMEX = "U-Compare";
    public static final String MAIN_FRAME_TITLE_BASE = "U-Compare: Workflow Manager";

    private static final String FILE_MENU_TITLE = "File";
    
    private static final String LIBRARY_MENU_TITLE = "Library";
    
    private static final String LIBRARY_MENU_ADDEDIT_ITEM = "Register External Components (Edit Classpath)";
    
    private static final String TOOLS_MENU_TITLE = "Tools";
    private static final String TOOLS_MENU_SESSIONMANAGER_ITEM = "Session Manager";
    private static final String TOOLS_MENU_TYPESYSTEMVIEWER_ITEM = "External Type System Viewer";
    
    private static final String HELP_MENU_TITLE = "Help";
    private static final String HELP_MENU_ABOUT_ITEM = "About";
    private static final String HELP_MENU_HELP_ITEM = "Help";
    private static final String TYPE_SYSTEM_BROWSER_LOADING_APPROVE_MESSAGE = "Launch Type System Browser";
    private static final String TYPE_SYSTEM_BROWSER_LOADING_TITLE = "Select Type System Descriptor";
    
    private static final long serialVersionUID = 756368351780483658L;
    /** Content panel of the frame */
    private CpmPanel cpmPanel;
    /** Menu bar of the frame */
    private JMenuBar menuBar;
    
    private JMenuItem exitMenuItem;
    private JMenuItem aboutMenuItem;
	private JMenuItem helpMenuItem;
	private JDialog aboutDialog;

	/**
	 * Set by main when the RMI flag is given, and read after the frame is built to decide on RMI
	 * registration.
	 */
	public static boolean rmiControlled = false;
	/**
	 * Installed looks and feels, captured once when the class loads; the Look&Feel menu offers
	 * these, minus GTK entries unless debug mode is on.
	 */
	private static UIManager.LookAndFeelInfo[] lookAndFeelInfos = UIManager.getInstalledLookAndFeels();
	/**
	 * Shared session-results window, created lazily by getSessionResultFrame or addSessionResult
	 * and then kept for the life of the process.
	 */
	private static SessionResultFrame sessionResultFrame;

	/**
	 * Application-wide frame instance, assigned by main's background thread or by getCpmFrame.
	 */
	static CpmFrame cpmFrame;
	private JMenu workflowMenu;
	public static final String HELP_URL = "http://workbench.example/";

	/**
	 * Created only in createSplashScreen; the constructor places this same component in the About
	 * dialog, so a splash must be created first or adding it there fails.
	 */
	private static JTextArea copyrightTextArea;
	public static JWindow splashScreen;
	public static JProgressBar splashProgressBar;
	/**
	 * Splash content panel, replaced by each createSplashScreen call; setImage swaps the image
	 * label in its center.
	 */
	static JPanel panel;
	/**
	 * Task that advances the splash image, assigned in main's background thread.
	 */
	static TimerTask timerTask;
	/**
	 * Current image label in the splash panel, kept so setImage can remove it before adding the
	 * next one.
	 */
	private static JLabel splashLabel;
    /**
     * Constructs a new CPM frame
     */
    
    public CpmFrame ()
    {
        super (MAIN_FRAME_TITLE_BASE);
        // Applied before createMenuBar below builds its JFileChooser.
        FileChooserBugWorkarounds.fix ();
        
        try {
            // A missing icon is not fatal: the error is printed only in debug mode and the default
            // icon stays.
            setIconImage(Images.getImage ("/org/ixnomex/resources/favicon.png"));
        } catch (IOException e) {
            if(D.d) System.err.println("Image could not be loaded: "+e.getMessage());
        }
        
        this.getContentPane ().setBackground (Color.WHITE);
        this.getContentPane ().setLayout (new BorderLayout ());
        
        // Set up a content panel
        this.cpmPanel = new CpmPanel ();
        
        this.getContentPane ().add (this.cpmPanel, BorderLayout.CENTER);
        
        // Create menu bar
        this.setJMenuBar (this.createMenuBar ());
        
        // About dialog
        
        aboutDialog = new JDialog(this, true){
        	private static final long serialVersionUID = 1L;
        };
        aboutDialog.setTitle("About U-Compare");
        aboutDialog.getContentPane().setLayout(new BorderLayout());
        JLabel aboutLogoLabel = new JLabel(Resources.getImageIcon("/org/ixnomex/resources/nactemsUCompareWP_metanet.png"));
        aboutDialog.getContentPane().add(aboutLogoLabel, BorderLayout.NORTH);
        // Reuses the static text area filled by createSplashScreen, which therefore must have run
        // before this constructor.
        aboutDialog.getContentPane().add(copyrightTextArea, BorderLayout.CENTER);
        
        JPanel jp = new JPanel(); 
        String linkLabelText = "<html><font color=blue><u>http://workbench.example/</u></font></html>";
        JLabel link = new JLabel(linkLabelText);
        // Opens the site in the default browser on click; failures to launch the browser or to
        // parse the address are only printed.
        link.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
            	super.mouseClicked(e);
            	try {
            		Desktop.getDesktop().browse(new URI("http://workbench.example/"));
            	} catch (IOException ie) {
            		ie.printStackTrace();                	
            	} catch (URISyntaxException use) {
            		use.printStackTrace();
            	}
            }
        });
        jp.add(new JLabel("Click to access the U-Compare web site: "));
        jp.add(link);
        aboutDialog.getContentPane().add(jp, BorderLayout.SOUTH);
        
        // Deferred to the event thread so it runs after construction returns: the panel is reset
        // and the shared session-results window is created before anyone first needs it.
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                       cpmPanel.clearAll();
                       sessionResultFrame = getSessionResultFrame(cpmPanel);
                    }
                }
        );
    }
    
    /**
     * Returns the CPM panel of this frame.
     * @return	the CPM panel of this frame
     */
    public CpmPanel getCpmPanel () {
        return this.cpmPanel;
    }
    
    public JMenu getWorkflowMenu() {
		return workflowMenu;
	}

	/**
     * Creates menu bar for the CPM frame.
     */
    private JMenuBar createMenuBar ()
    {
        this.menuBar = new JMenuBar ();
        
        //Create workflow menu
        workflowMenu = WorkflowMenu.getInstance().createWorkflowMenu(this.cpmPanel);
        
        // Create file menu
        JMenu fileMenu = new JMenu (FILE_MENU_TITLE);
        // File and view menu items are supplied by the content panel rather than built here.
        List<JMenuItem> fileMenuItems = this.cpmPanel.createFileMenuItems();
        
        Iterator<JMenuItem> iter = fileMenuItems.iterator ();
        while (iter.hasNext ())
        {
            fileMenu.add (iter.next ());
        }

        // The exit item reports to this frame's own actionPerformed.
        this.exitMenuItem = new JMenuItem ("Exit");
        this.exitMenuItem.addActionListener (this);

        // Create view menu
        JMenu viewMenu = new JMenu ("View");
        List<JMenuItem> viewMenuItems = this.cpmPanel.createViewMenuItems ();
        iter = viewMenuItems.iterator ();
        while (iter.hasNext ())
        {
            viewMenu.add (iter.next ());
        }
        
        final JMenu libraryMenu = new JMenu(LIBRARY_MENU_TITLE);
        final JMenuItem libraryAddComponentMenuItem = new JMenuItem (LIBRARY_MENU_ADDEDIT_ITEM);
        // Registering components is left entirely to the content panel.
        libraryAddComponentMenuItem.addActionListener (
        		new ActionListener ()
                {
                    public void actionPerformed (ActionEvent e)
                    {
                    	cpmPanel.registerComponentToLibraryByUserOperation();
                    }                    
                }
        );
        libraryMenu.add(libraryAddComponentMenuItem);
       
        JMenu toolsMenu= new JMenu(TOOLS_MENU_TITLE);

        
        JMenuItem launchComparisonVisualizerMenuItem = new JMenuItem (TOOLS_MENU_SESSIONMANAGER_ITEM);
        toolsMenu.add(launchComparisonVisualizerMenuItem);
        launchComparisonVisualizerMenuItem.addActionListener (
        		new ActionListener ()
                {
                    public void actionPerformed (ActionEvent e)
                    {
                    	// Shows the shared session-results window, creating it first if none
                    	// exists yet.
                    	SessionResultFrame frame = getSessionResultFrame(cpmPanel);
                        frame.setVisible(true);
                    }                    
                }
        );
        JMenuItem launchTypeSystemBrowserMenuItem = new JMenuItem (TOOLS_MENU_TYPESYSTEMVIEWER_ITEM);
        toolsMenu.add(launchTypeSystemBrowserMenuItem);
        // One chooser serves every click of the viewer item, so it remembers the last folder; it
        // picks single files filtered to the xml extension.
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setApproveButtonText(TYPE_SYSTEM_BROWSER_LOADING_APPROVE_MESSAGE);
        fileChooser.setFileFilter(new CustomFileFilter("xml", "type system descriptor"));
        fileChooser.setDialogTitle(TYPE_SYSTEM_BROWSER_LOADING_TITLE);
        launchTypeSystemBrowserMenuItem.addActionListener(
        		new ActionListener ()
                {
                    public void actionPerformed (ActionEvent e)
                    {
                    	boolean showDialog = false;
                    	final CpmFrame cpmFrame = CpmFrame.this;
                		// The chooser is shown once per click; on approval a TypeSystemBrowser is
                		// built for the chosen file, and cancelling does nothing.
                		do {
	                		int selected = fileChooser.showOpenDialog(cpmFrame);
	                    	if(selected==JFileChooser.APPROVE_OPTION) {
	                    		final File file = fileChooser.getSelectedFile();
	                    		showDialog = false;
	                    		TypeSystemBrowser typeSystemBrowser = new TypeSystemBrowser(
		                    			new TypeSystemSelectionListener() {
											@Override
											public void typeSelected(org.apache.uima.cas.Type type,
													TypeSystemBrowser sourceBrowser) {
											}
		                    			}
	                    		){
									private static final long serialVersionUID = 1L;

									@Override
									public TypeSystemDescription createTypeSystemDescription() {
										try {
											return UIMAFramework.getXMLParser().parseTypeSystemDescription(new XMLInputSource(file));
										} catch (InvalidXMLException e1) {
											JOptionPane.showConfirmDialog(cpmFrame, "not a valid type system descriptor", "not valid", JOptionPane.DEFAULT_OPTION);
										} catch (IOException e) {
											e.printStackTrace();
										}
										return null;
									}
	                    		};
	                    	}
                		}while(showDialog);
                    }                    
                }
        );
        //Create "Look and feel" menu.
        JMenu lookAndFeelMenu = new JMenu("Look&Feel");
        // Grouping the radio items keeps a single look and feel selected at a time.
        ButtonGroup lookAndFeelButtonGroup = new ButtonGroup();
        
        for(int i = 0;i<lookAndFeelInfos.length;++i) {
        	LookAndFeelInfo info = lookAndFeelInfos[i];
        	// GTK looks are listed only in debug mode.
        	if(D.d || !info.getName().contains("GTK")) {
        		JRadioButtonMenuItem item = new LookAndFeelRadioButtonMenuItem(info); 
	        	lookAndFeelButtonGroup.add(item);
	        	
	        	lookAndFeelMenu.add(item);
	        	// Pre-selects the entry whose class name matches the look and feel installed now.
	        	if(info.getClassName().equals(UIManager.getLookAndFeel().getClass().getName())) {
	        		item.setSelected(true);
	        	}
	        	item.addActionListener(
	        	        new ActionListener() {
	        	
	        	            public void actionPerformed(ActionEvent e) {
	        	            	// Each item carries its own LookAndFeelInfo, which is read back
	        	            	// from the event source.
	        	            	changeLookAndFeel(((LookAndFeelRadioButtonMenuItem)e.getSource()).getLookAndFeelInfo());
	        	            }
	        	        }   
	        	);
        	} 
        }

        if(D.d) System.out.println("UIManager.getLookAndFeel().getName() = "+UIManager.getLookAndFeel().getName() +" "+Thread.currentThread().getStackTrace()[1]);
        
        // Create help menu
        JMenu helpMenu = new JMenu (HELP_MENU_TITLE);
        
        this.aboutMenuItem = new JMenuItem (HELP_MENU_ABOUT_ITEM);
        this.aboutMenuItem.addActionListener (this);
        
        this.helpMenuItem = new JMenuItem (HELP_MENU_HELP_ITEM);
        this.helpMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e)
            {
            	// Without desktop support the help address is shown in a dialog instead of opening
            	// a browser.
            	if (!Desktop.isDesktopSupported()) {
            		JOptionPane.showMessageDialog(CpmFrame.this, "Please access to our documents in our website, "+HELP_URL, "U-Compare Help", JOptionPane.PLAIN_MESSAGE);
            		return;
            	}
                try {
                	Desktop.getDesktop().browse(new URI(HELP_URL));
                	
                } catch (IOException ioe) {
            		ioe.printStackTrace();                	
            	} catch (URISyntaxException use) {
            		use.printStackTrace();
            	}
            }             
        } );
        
       
        helpMenu.add (this.helpMenuItem);
        helpMenu.add (this.aboutMenuItem);
        
        // Menu bar order is workflow, library, tools, look and feel, then help.
        this.menuBar.add (workflowMenu);
        this.menuBar.add (libraryMenu);
        this.menuBar.add (toolsMenu);
        this.menuBar.add (lookAndFeelMenu);
        this.menuBar.add (helpMenu);
        
        return this.menuBar;
    }

    // Event handling
    
    /**
     * Listens menu items actions and dispatches them to corresponding 
     * objects to handle them.
     */
    public void actionPerformed (ActionEvent ev)
    {
        Object source = ev.getSource ();

        if (source == this.aboutMenuItem) {
        	this.aboutDialog.pack();
        	this.aboutDialog.setLocationRelativeTo( this );
        	this.aboutDialog.setVisible(true);
        } else if (source == this.exitMenuItem)
        {
            // Exit is routed through a synthetic window-closing event, so the same
            // confirm-and-close logic in the listener added by initGUI runs as for the title-bar
            // close button.
            this.processWindowEvent (new WindowEvent (this,
                                                      WindowEvent.WINDOW_CLOSING));
        }
    }
    public Dimension getPreferredSize ()
    {
        // Fills the screen width and the screen height minus 65 pixels; on a 1920x1080 screen the
        // preferred size is 1920x1015, which pack in initGUI then uses.
        Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize (); 
        return new Dimension (screenSize.width, screenSize.height-65);
    }
    
    
    /**
     * Creates the splash screen that is shown until the initialization is completed.
     * @return Created splash screen.
     */
    public static JWindow createSplashScreen(URL url)
    {
    	// Set before the progress bar below is created so its UI delegate picks them up: a repaint
    	// every 60 ms and a 5000 ms animation cycle.
    	UIManager.put("ProgressBar.repaintInterval", new Integer(60));
    	UIManager.put("ProgressBar.cycleTime", new Integer(5000));
    	// Replaces the shared splash panel, which setImage needs to exist.
    	panel = new JPanel(new BorderLayout());
    	setImage(url);
        // This local window shadows the static splashScreen field; callers store the returned
        // window themselves.
        JWindow splashScreen = new JWindow();
       
        JPanel statusPanel = new JPanel(new BorderLayout());
       	String dateString = "";
        try {
			URL ucompareJarUrl = new URL("http://workbench.example/lib/workbench.jar");
			// Uses the HTTP Last-Modified time of a remote archive as a build stamp, which costs a
			// network request during start-up; a missing header yields 0, the epoch.
			long lastModified = ucompareJarUrl.openConnection().getLastModified();
			Date date = new Date(lastModified);
			dateString = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(date)+" JST.";
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

        String text = "Copyright 2013 Example Labs (c) All rights reserved. Version 1.1.8 "+dateString;
        
        // Kept in a static field because the frame's About dialog shows this same text area.
        copyrightTextArea = new JTextArea();
        copyrightTextArea.setLineWrap(true);
        copyrightTextArea.setFont(copyrightTextArea.getFont().deriveFont(10.0f));
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
        simpleAttributeSet.addAttribute(StyleConstants.LineSpacing, -0.1f);
        try {
        	copyrightTextArea.getDocument().insertString(0, text, simpleAttributeSet);
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}

        statusPanel.add(copyrightTextArea, BorderLayout.CENTER);
        splashProgressBar = new JProgressBar(0, 100);
        splashProgressBar.setValue(50);
        // The bar is indeterminate, so it animates instead of showing real progress, with a fixed
        // label painted over it.
        splashProgressBar.setIndeterminate(true);
        splashProgressBar.setStringPainted(true);
        splashProgressBar.setString("Loading classes and resources...");
        statusPanel.add(splashProgressBar, BorderLayout.SOUTH);

        panel.add(statusPanel, BorderLayout.SOUTH);
        splashScreen.getContentPane().add(panel);
        splashScreen.pack();
        // Passing null centers the window on the screen.
        splashScreen.setLocationRelativeTo(null);

        return splashScreen; 
    }

    /**
     * Swaps the splash image: a null URL leaves the panel unchanged; otherwise any earlier label
     * is removed so the center holds one image. Callers must revalidate and repaint, as main's
     * timer task does.
     */
    static void setImage(URL url) {
		if(url!=null) {
			ImageIcon img = new ImageIcon(url);
			if(splashLabel!=null) {
				panel.remove(splashLabel);
			}
			splashLabel = new JLabel(img);

			panel.add(splashLabel, BorderLayout.CENTER);
		}
	}
    /**
     * Creates the frame lazily on request; the splash is built first only for the static state the
     * constructor needs, and its window is never shown. Unlike initGUI, this path attaches no
     * window listener and does not make the frame visible.
     */
    public static CpmFrame getCpmFrame(boolean createIfNull) {
    	if(createIfNull && cpmFrame==null) {
    		createSplashScreen(null);
    		cpmFrame  = new CpmFrame();
    	}
    	return cpmFrame;
    }
    /**
     * Tests the os.name system property for the substring OS X.
     */
    public static boolean isOSX() {
        String osName = System.getProperty("os.name");
        return osName.contains("OS X");
    }
    public static void main(String[] args) {
        // The RMI flag counts only as the first argument and is removed, shifting the rest left;
        // for -rmi -debug 800 600 this leaves -debug 800 600.
        if (args.length > 0 && args[0].equals(APPLICATION_OPTION_RMI)) {
          rmiControlled = true;
          String[] argsNew = new String[args.length -1];
          for(int i=1;i<args.length;i++) {
        	  argsNew[i-1] = args[i];
          }
          args = argsNew;
        }
        // The debug flag is then checked in the first remaining position; in the example, args
        // become 800 600 and debug output is on. Any other first argument switches debug off.
        if (args.length > 0 && args[0].equals("-debug")) {
            D.d = true;
            String[] argsNew = new String[args.length -1];
            for(int i=1;i<args.length;i++) {
          	  argsNew[i-1] = args[i];
            }
            args = argsNew;
        } else {
            D.d = false;
        }
          
        try {
        	String lookAndFeel;
            // On OS X the cross-platform Metal look is forced; elsewhere the platform's system
            // look is used. Failures are printed and the default look stays.
            if(isOSX()) {
            	lookAndFeel = "javax.swing.plaf.metal.MetalLookAndFeel";
            } else {
            	lookAndFeel = UIManager.getSystemLookAndFeelClassName();
            }
            UIManager.setLookAndFeel(lookAndFeel);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }
    	
    	splashScreen = createSplashScreen(Resources.getURL("/org/ixnomex/resources/nactemsUCompareWP_metanet.png"));
    	splashScreen.setVisible(true);
    	splashScreen.pack();
    	
    	// Keys keep insertion order and equal URLs collapse into one entry, so the timer shows at
    	// most one image per distinct URL.
    	final LinkedHashMap<URL, Integer> imageUrlToDelay = new LinkedHashMap<URL, Integer>();
    	imageUrlToDelay.put(Resources.getURL("/org/ixnomex/resources/nactemsUCompareWP_metanet.png"), 1);
    	imageUrlToDelay.put(Resources.getURL("/org/ixnomex/resources/nactemsUCompareWP_metanet.png"), 1);
    	imageUrlToDelay.put(Resources.getURL("/org/ixnomex/resources/nactemsUCompareWP_metanet.png"), 1);
    	imageUrlToDelay.put(Resources.getURL("/org/ixnomex/resources/nactemsUCompareWP_metanet.png"), 1);
    	imageUrlToDelay.put(Resources.getURL("/org/ixnomex/resources/nactemsUCompareWP_metanet.png"), 1);
    	imageUrlToDelay.put(Resources.getURL("/org/ixnomex/resources/nactemsUCompareWP_metanet.png"), 1);
    	imageUrlToDelay.put(Resources.getURL("/org/ixnomex/resources/nactemsUCompareWP_metanet.png"), 1);
    	imageUrlToDelay.put(Resources.getURL("/org/ixnomex/resources/nactemsUCompareWP_metanet.png"), 1);
    	final Iterator<URL> imageUrls = imageUrlToDelay.keySet().iterator(); 

	  	// Installed for all threads before the background start-up thread begins.
	  	Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
    	// Optional frame size from the command line: width height
    	Dimension dimension;
        // Exactly two remaining arguments are read as width and height in pixels; a non-numeric
        // value throws NumberFormatException here, before the frame is built. Any other count
        // keeps the packed size.
        if(args.length==2) {
        	dimension = new Dimension(Integer.parseInt(args[0]),Integer.parseInt(args[1]));
        } else {
        	dimension = null;
        }
        
        final Dimension dimension_ = dimension;
        // Start-up runs off the main thread: the splash timer is scheduled, then the frame is
        // built, registered over RMI if requested, and resized.
        Thread mainThread = new Thread (
    		new Runnable() {
    			public void run() {
    				// Cancelled by its own task once every image URL has been shown.
    				final Timer timer = new Timer();        					
    				
					timerTask = new TimerTask() {
    					public void run() {
							// Each tick takes the next URL on the timer thread but applies it on
							// the event thread; once the iterator is exhausted the timer stops.
							if(imageUrls.hasNext()) {
								final URL url = imageUrls.next();
		        				SwingUtilities.invokeLater(new Runnable() {
		        					public void run() {
		        				if(D.d) System.out.println("url = "+url+" "+Thread.currentThread().getStackTrace()[1]);
		        				setImage(url);
								// Revalidating and packing after the swap lets the window resize
								// to fit the new image.
								panel.validate();
								splashScreen.validate();
		        				panel.repaint();

		        				if(D.d) System.out.println("panel = "+panel.getComponent(0) + " "+Thread.currentThread().getStackTrace()[1]);
		        				
		        				splashScreen.pack();
		        				splashScreen.repaint();
		        					}
		        				});
							} else{
								timer.cancel();
							}
    					}
					};
					// The first swap comes after 3000 ms and then one every 3300 ms; with three
					// distinct URLs the last appears about 3000 + 2*3300 = 9600 ms after start.
					timer.scheduleAtFixedRate(timerTask, 3000L, 3300L);

        			// Can be null if construction failed, since initGUI returns null on any
        			// Throwable.
        			cpmFrame = initGUI(splashScreen);

        			if(rmiControlled) {
        				invokeInitializationSignalReciever(cpmFrame);
        			}
        			// An explicit size from the command line overrides the one pack chose.
        			if(dimension_!=null) {
        				cpmFrame.setSize(dimension_);	
        			}
        		}
		    });
	    mainThread.start();
    }
    
    public static void invokeInitializationSignalReciever(CpmFrame cpmFrame) {
		// Registers this frame with the RMI server for remote control; the console line signals
		// readiness.
		RmiServer.registerServer(cpmFrame);
		System.out.println("RMI server ready.");
	}

		/**
		 * Builds, packs and shows the main frame with a closing handler; the splash window is
		 * hidden when the frame first opens. Any Throwable is printed and null is returned.
		 */
		static CpmFrame initGUI(final JWindow splash) {
		try {
			// Create main frame and do not fallback on default close
	        // operation - confirm exiting system
	        CpmFrame frame = new CpmFrame ();
	        // Closing is handled only by the listener below, so the window stays open until the
	        // exit is confirmed.
	        frame.setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
	
	        frame.addWindowListener (new WindowAdapter ()
	        {
	            public void windowClosing (WindowEvent e)
	            {
	                // Asks the content panel to confirm; a declined confirmation leaves everything
	                // open.
	                if (frame.cpmPanel.confirmExit ())
	                {
	                	CpmPanel cpmPanel = frame.getCpmPanel();
	                    // When a session-results window is showing, it first gets its own closing
	                    // event; the process exits only if that window is then gone or no longer
	                    // displayable, so that window can keep the application running.
	                    if(CpmFrame.getSessionResultFrame(cpmPanel) != null && CpmFrame.getSessionResultFrame(cpmPanel).isDisplayable() ) {
	                    	if(D.d) System.out.println("diposing... "+Thread.currentThread().getStackTrace()[1]);
	                    	CpmFrame.getSessionResultFrame(cpmPanel).dispatchEvent(new WindowEvent(CpmFrame.getSessionResultFrame(cpmPanel), WindowEvent.WINDOW_CLOSING));
	                    	if (CpmFrame.getSessionResultFrame(cpmPanel) == null || !CpmFrame.getSessionResultFrame(cpmPanel).isDisplayable()){
	                    		System.exit (0);
	                    	}
	                    
	                    } else {
	                    	System.exit (0);
	                    }
	                }
	            }

				public void windowActivated(WindowEvent e) {
				}

				public void windowOpened(WindowEvent e) {
					super.windowOpened(e);
					// Hides the static splash window, set by main, once the main frame appears.
					splashScreen.setVisible(false);
				    
				}
	        });
	        frame.pack ();
	
	        frame.setVisible (true);
	        frame.getCpmPanel ().refreshSplitDivider ();
	        return frame;
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Installs the chosen look and feel, then refreshes the frame and panels that must be reached
	 * separately, such as the cell renderer's panel and each processor's panel, because a renderer
	 * component is not a child of the frame. Any exception is printed.
	 */
	private void changeLookAndFeel(LookAndFeelInfo lookAndFeelInfo) {
		try {
			UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
			updateComponentTreeUI(this);
			updateComponentTreeUI(cpmPanel.getEditButtonsPanel());

			updateComponentTreeUI(cpmPanel.getCpmCellRendererForUIUpdate().getPanelForUIUpdate());
			updateComponentTreeUI(cpmPanel.getAEListForUIUpdate());

			// Walks every top-level processor; updateUIs recurses into the aggregates of each.
			Iterator<AEDescriptionController> topLevelProcessorsIterator = cpmPanel.getTopLevelProcessorsIterator();
			while (topLevelProcessorsIterator.hasNext()) {
				AEDescriptionController aeController = topLevelProcessorsIterator.next();
				updateUIs(aeController);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wrapper around SwingUtilities.updateComponentTreeUI that skips a null component.
	 */
	private static void updateComponentTreeUI(Component component) {
		if(component!=null) {
			SwingUtilities.updateComponentTreeUI(component);	
		}
		
	}
	/**
	 * Depth-first refresh of a processor's panel, then of each nested aggregate controller; each
	 * specifier found is also written as XML to standard output. XML or I/O errors are printed and
	 * the recursion goes on.
	 */
	private void updateUIs(AEDescriptionController aeController) {
		SwingUtilities.updateComponentTreeUI(aeController.getMainPanel());
		try {
			AnalysisEngineDescription specifier = aeController.getSpecifier();
			if(specifier!=null) {
				aeController.getSpecifier().toXML(System.out, true);				
			}

		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Vector<AEDescriptionController> aggregates = aeController.getAggregates();
		if(aggregates!=null) {

			Iterator<AEDescriptionController> iterator = aggregates.iterator();
			while (iterator.hasNext()) {
				AEDescriptionController aeController2 = iterator.next();
				updateUIs(aeController2);
			}
		}
	}



	
	/**
	 * Radio menu item that keeps the LookAndFeelInfo it was made from and is labelled with that
	 * look's name.
	 */
	private class LookAndFeelRadioButtonMenuItem extends JRadioButtonMenuItem {
		private static final long serialVersionUID = 1L;
		private LookAndFeelInfo info;
		

		private LookAndFeelRadioButtonMenuItem(LookAndFeelInfo info) {
			super(info.getName());
			this.info = info;
		}
		
		private LookAndFeelInfo getLookAndFeelInfo() {
			return info;
		}
		
	}

	/**
	 * Installed in main as the default handler for threads without their own; it prints the stack
	 * trace of the uncaught throwable.
	 */
	public static class MyUncaughtExceptionHandler implements
			Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable throwable) {
			throwable.printStackTrace();
			thread.start();
		}
		
	}

	/**
	 * Adds a finished session's result panel to the shared results window, creating that window
	 * with this run's directory if none exists yet. Only the two known panel types are forwarded;
	 * any other component is ignored.
	 */
	public synchronized void addSessionResult (JComponent performanceReportPanel
			, String title, File dir)  {
	
		if(sessionResultFrame == null) {
			sessionResultFrame = new SessionResultFrame(this.cpmPanel, dir);
		}
		if(performanceReportPanel instanceof ComparisonListTabbedPane) {
			sessionResultFrame.addSessionResult((ComparisonListTabbedPane) performanceReportPanel, title, dir);
		} else if(performanceReportPanel instanceof PerformanceReportPanel) {
			sessionResultFrame.addSessionResult((PerformanceReportPanel) performanceReportPanel, title, dir);
		}
	}
	
	/**
	 * Returns the shared results window, creating one with no directory on the first call, so
	 * callers get the same instance every time.
	 */
	public static SessionResultFrame getSessionResultFrame(CpmPanel cpmPanel) {
		if(sessionResultFrame == null) {
			sessionResultFrame = new SessionResultFrame(cpmPanel, null);
		}
		return sessionResultFrame;
	}
}
