/*
 * Hosts the PLC program panel and fills it with every .plc file that a FileManager lists for a
 * host and source directory. init must run first: it lays out the panel once with a loading label
 * and creates the FileManager that start relies on. start asks for the file names, reads each file
 * into a program container and hands the set to the panel, which replaces the loading label. If
 * listing fails, the panel shows a red error label instead. setOption and setSelectedProgram
 * forward to the panel and also need init to have run.
 */
package com.zentevo.services.plc.plcprograms.ui.applet;

import com.zentevo.services.plc.plcprograms.Logger;
import com.zentevo.services.plc.plcprograms.builder.PlcProgramReader;
import com.zentevo.services.plc.plcprograms.ui.panel.PlcProgramPanel;
import com.zentevo.services.plc.plcprograms.utils.FileManager;
import com.zentevo.services.plc.plcprograms.utils.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Label;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PlcViewer extends JPanel
{
    FileManager            fileManager    = null;
    static final long      serialVersionUID = 1L;
    private String host = null;
    
    Label labelLoading = new Label("Loading...",Label.CENTER);
	
	PlcProgramPanel jPanel = null;

	public void init(String host, String plcSourceDir) throws Exception
	{
	    setSize(800, 600);
		setLayout(new BorderLayout());
		
		this.host = host;
	
		// The panel is built only on the first init. Later calls keep its HOST client property and
		// replace only the host field and the FileManager.
		if (jPanel == null)
		{
		    jPanel = new PlcProgramPanel(true);
			jPanel.setMainComponent(labelLoading);
		    jPanel.putClientProperty("HOST", host);
	        add(jPanel, BorderLayout.CENTER);
	        jPanel.setSize(800,600);
		}
		
		this.fileManager = new FileManager(host, 2, plcSourceDir);
	}
	
	public void setOption(String name, String value)
	{
	    jPanel.setOption(name, value);
	}
	
	public void setSelectedProgram(String displayName)
	{
	    jPanel.setSelectedPlcProgram(displayName);
	}
	
	public void start() throws Exception
	{
	    Collection filenames = null;
        
        if (Logger.isInfoActive()) Logger.infoToConsole(new StringBuffer(String.valueOf(Messages.getString(getClass(), "try_to_load_file"))).append(" ").append(host).toString());
        
        String ext = ".plc";
        
        try
        {
            // An IOException here leaves filenames null, which the next block turns into the red
            // error label.
            filenames = fileManager.getPlcFileNames("",ext);
        } catch (IOException ioe)
        {
            ioe.printStackTrace();
            System.err.println("IOException while getPlcFileNames");
        }
        
        try
        {
            if (filenames != null)
            {
                setPlcPrograms(filenames);
                jPanel.resetMainComponent();
            } else
            {
                throw new Exception(new StringBuffer(String.valueOf(Messages.getString(getClass(), "unable_to_load_file"))).append(" ").append(host).toString());
            }
        } catch (Throwable ioe)
        {
            ioe.printStackTrace();
            if (Logger.isErrorActive()) Logger.errorToConsole(ioe.getMessage());
            jPanel.setForeground(Color.red);
            JLabel label = new JLabel(Messages.getString(getClass(), "error_see_the_console"),SwingConstants.CENTER);
            label.setForeground(Color.red);
            jPanel.setMainComponent(label);
        }
        
        // Runs whether loading succeeded or failed.
        jPanel.initConsoleSize();
	}
	
	public void stop()
	{
	    if (jPanel!=null)
		    jPanel.stop();
	}
	
	/**
	 * A file whose stream comes back null, or whose read throws an IOException, is skipped. The
	 * panel therefore gets only the programs that loaded, and an empty collection is still passed
	 * to it.
	 */
	private void setPlcPrograms(Collection filenames)
	{
		Collection plcProgramContainers=new Vector();
		Iterator iterator=filenames.iterator();
		while(iterator.hasNext())
		{
			String plcPrgFileName=(String)iterator.next();
			PlcProgramReader plcPrgReader;
			try
			{
				ByteArrayInputStream bais=fileManager.getFile(plcPrgFileName);
				if (bais!=null)
				{
					plcPrgReader=new PlcProgramReader(bais,plcPrgFileName);
					plcProgramContainers.add(plcPrgReader.getPlcProgramContainer(null));
				}
			}
			catch (IOException e)
			{
				System.err.println("Bad plc filename: "+plcPrgFileName);
				e.printStackTrace();
			}
		}
		jPanel.setPlcProgramContainers(plcProgramContainers,false);
	}
}
