/*
 * Applet entry point that turns page query options and applet parameters into a configured
 * PlcViewer. start launches a thread whose run hands itself to the event thread. There it reads
 * the section and display options, builds and starts the viewer for the host and root path, swaps
 * the viewer in for the loading label and selects the requested section. Options are cached in a
 * map that getOption fills lazily. stop and destroy forward to the viewer, and a failure while
 * building replaces the content with a label naming the error.
 */
package com.zentevo.services.plc.plcprograms.ui.applet;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Label;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Applet that shows a loading label, then builds the PlcViewer on the event thread, from a thread
 * started by start().
 */
public class PlcViewerAppletLauncher extends Applet implements Runnable
{
	
    static final long      serialVersionUID = 2687955466074691940L;
	private boolean started=false;
	private PlcViewer plcViewer;

	Label labelLoading = new Label("Loading...",Label.CENTER);
	
	private Map options = null; 
           
	public void init()
	{
		setBackground(Color.white);
	    setForeground(Color.darkGray);
		setLayout(new BorderLayout());
		add(labelLoading, BorderLayout.CENTER);
		repaint();
		SwingUtilities.updateComponentTreeUI(this);
	}
	
	public void start()
	{
		new Thread(this).start();
		started=true;
	}
    
	/**
	 * Looks in the cache first, then parses the page URL query, and falls back to the applet
	 * parameter of that name only when the page has no query. Each query pair is cached under its
	 * exact key, but matching the requested name ignores case, so a name not found in the cache
	 * makes the whole query parse again. For example, the query section=Main&showConsole=true
	 * caches both pairs and returns Main for section.
	 */
	private String getOption(String _name)
    {
        String value = null;
        if (options!=null)
        {
            value = (String)options.get(_name);
        } else
            options = new HashMap();
        
        if (value!=null) return value;
        
        String query=null;
        try
        {
            query = getDocumentBase().getQuery();
            if (query!=null)
            {
                String[] pairs = query.split("&");
                for (int i=0;i<pairs.length;++i)
                {
                    // A pair without '=' makes entry[1] throw. That lands in the catch below,
                    // which falls back to the applet parameter, and the pairs parsed before it
                    // stay cached.
                    String[] entry = pairs[i].split("=");
                    
                    options.put(entry[0], entry[1]);
                    
                    if (entry[0].equalsIgnoreCase(_name))
                        value = entry[1];
                }
            } else
            {
                // try document parameters
                value = getParameter(_name);
                if (value!=null)
                    options.put(_name,value);
            }
        } catch (Exception e)
        {
            System.err.println("Option ["+_name+"] not found in url query= "+query);
            
            // try document parameters
            value = getParameter(_name);
            if (value!=null)
            {
                options.put(_name,value);
                System.out.println("Option ["+_name+"]="+value+" found in parameters.");
            }
            else
                System.err.println("Option ["+_name+"] not found in parameters");
        }
        
        return value;
    }
	
	public void run()
	{
		// The viewer is built on the event thread: building it beside that thread deadlocks.
		if (!SwingUtilities.isEventDispatchThread())
		{
			try
			{
				SwingUtilities.invokeAndWait(this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		}
		// c is used only to build the error message below.
		String c = getParameter("class");
		try
		{
		    String section = getOption("section");
            
		    String showTreeview = getOption("showTreeview");
		    String showConsole = getOption("showConsole");
		    String showVariables = getOption("showVariables");
		    
            plcViewer=new PlcViewer();
            plcViewer.init(getHost(),getRootPath());
            
            plcViewer.setOption("showTreeview", showTreeview);
            plcViewer.setOption("showConsole", showConsole);
            plcViewer.setOption("showVariables", showVariables);
		    
			removeAll();
			
			add(plcViewer,BorderLayout.CENTER);
			
			// Changing the size by one pixel and back makes the applet lay out again with the
			// viewer in place of the loading label; on the event thread that layout is done here,
			// before the section below is selected.
			int width=getWidth();
			int height=getHeight();
			
			setSize(width+1, height+1);
            setSize(width, height);
			validate();
			
            plcViewer.start();
            
            // setSelectedProgram is skipped when no section option was given.
            if (section!=null)
                plcViewer.setSelectedProgram(section);
			
			validate();
		}
		catch(Throwable e)
		{
			String message="Unable to load class "+c;
			System.err.println(message);
			removeAll();
			e.printStackTrace();
			Label label=new Label(message+" : "+e.getClass().getName()+" "+e.getMessage(),Label.CENTER);
			add(label,BorderLayout.CENTER);
			repaint();
			validate();
		}
		finally
		{
			// Runs on the event thread whether or not building succeeded.
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	public void stop()
	{
	    System.err.println("Disconnect");
		if (plcViewer != null)
			plcViewer.stop();
		super.stop();
		started=false;
	}
	
	public void destroy()
	{
	    System.err.println("Disconnect");
		// stop clears started, so destroy stops the viewer itself only when stop was not called
		// after start.
		if (started)
		{
            plcViewer.stop();
		}
		super.destroy();
	}
    
    private String getHost()
    {
        String host = getParameter("host");
        System.err.println(host);
        // Without a host parameter, the host that served the applet code is used.
        if (host==null)
        {
            host = getCodeBase().getHost();
            System.err.println("hosturl="+host);
        }
        System.err.println(host);
        return host;
    }
    
    private String getRootPath()
    {
        String root = getParameter("root_path");
        
        if (root == null)
        {
            // Root directory used when the page gives no root_path parameter.
            root = "Devices";
        }
        
        return root;
    }
}
