package com.zentevo.services.plc.plcprograms.comm;

import com.schneiderautomation.dt.DT;
import com.schneiderautomation.dt.FT;
import com.schneiderautomation.factorycast.CommBean;
import com.schneiderautomation.factorycast.MonitorNumber;
import com.schneiderautomation.factorycast.MonitorRef;
import com.schneiderautomation.factorycast.MonitorString;
import com.schneiderautomation.factorycast.comm.ValueAdaptor;
import com.zentevo.services.plc.plcprograms.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Class MonitorManager.
 * 
 * 
 * This class really instanciate a particular monitor
 * In fact this correspons to an InternalMonitor and can be called one for
 * a given adress.
 */
class MonitorManager implements PropertyChangeListener
{
	// MonitorManager Class default monitor type:
	public static final int INT_MONITOR = 4;    //  MonitorNumber
	public static final int BOOLEAN_MONITOR = 1; // MonitorNumber
	public static final int BIT_MONITOR = 2;    //  MonitorNumber
	public static final int EBOOLEAN_MONITOR = 25; // EBoolean maybe on top of MonitorNumber
	public static final int REAL_MONITOR = 8;	//MonitorNumber

	private CommBean m_commBean;

	public MonitorRef m_ref;		// Factory Cast container reference
	private String m_stringValue;
	private String m_address;		// name in "MOD_CHM.MOT_GBV.NB_ZONES_PRODUITES"

	private MonitorListener m_listener;
    private ResynchMonitorListener m_resynchlistener;
	private int m_dataFormat;	// UNITY SETTING
	private int m_internalDataType;	// Internal convert
	
	private Object m_value;		// the monitored current value

	private short m_dataType;	// UNITY enumID

	/**
	 * Class MonitorManager Constructor.
	 */
	MonitorManager(CommBean commBean, String dataType, String address,
			MonitorListener listen, ResynchMonitorListener resynchlistener)
	{
		m_address = address;
		m_listener = listen;
		m_commBean = commBean;
		// The type name is converted here to the internal type, which selects the monitor kind
		// below and the formatting of values.
		m_internalDataType = DT.toDT(dataType);
		m_resynchlistener = resynchlistener;

		m_dataType = DT.getNumericDataType(DT.toDT(dataType));
		// Listeners receive this text until the first value event arrives, for example when
		// _register notifies a reused manager.
		m_stringValue = "<N/A>";

        ValueAdaptor adaptor = m_commBean.getAdaptor();

		m_dataFormat = MonitorConstants.getFormatsFromDataType(DT.toDT(dataType));

		switch (m_internalDataType)
		{
			// Type 9 is a string. Its monitor needs a length taken from the PLC variable lookup,
			// and if that lookup fails in any way the length falls back to 1.
			case 9 : // string type
				short quantity ;
				try
				{
					// Get the maxStrLen into the UMAS returned RO element
					quantity = m_commBean.getVarLookup().get(address).getMaxStrLen();
				}
				catch (Exception e)
				{
					// if it failed - set the size to something...
					quantity = 1;
				}
				m_ref = new MonitorString( adaptor );
				m_ref.setQuantity( quantity );
				break;

			default :
				m_ref = new MonitorNumber( adaptor );
				m_ref.setDatatype( m_dataType );
				break;

		} // switch (datatype)

		m_ref.addPropertyChangeListener( this );
		m_ref.setAddress( m_address );
		
		// add to the buffer 
		register();
	}
	
	/**
	 * The monitor is only queued here. The actual registration happens later on the registrator's
	 * thread.
	 */
	public void register(){
		MonitorRegistrator.getSingleton().add( m_ref );
	}

	public void setValue( String value )
	{
		m_stringValue = value;
	}

	public void unregister()
	{
		m_ref.deregister();
	}

	public void propertyChange( PropertyChangeEvent event )
	{
		String sFired = event.getPropertyName();
		if ( sFired.equals( "value" ) )
		{
			String stVal = getValueObject(event.getNewValue());
			if (stVal != null)
			{
				if (Logger.isDebugRtActive())
			    {
		            Logger.debugRtToConsole(new StringBuffer("value change").append(" ").append(m_address).append(" = ").append(stVal).toString());
			    }
				
				setValue(MonitorUtils.formatValue(m_internalDataType, stVal));
				updateListeners();
		        // The resynch listener is reset only after the listeners have received the
		        // formatted value.
		        m_resynchlistener.ResetToResynchronize();
			}
		}
		else if ( sFired.equals( "subscribeStatus" ) )
		{
			String subStat = (String)event.getNewValue();
			if(subStat != null && ! subStat.equals("")){
				if(Logger.isWarnActive()){
					Logger.warnToConsole(subStat);
				}
			}
		}
	}

	public void updateListeners(){
		m_listener.monitoredVariableChanged(m_address, m_stringValue);
	}
	
	/**
	 * @return Returns the format.
	 */
	synchronized int getFormat() {
		return m_dataFormat;
	}
	
	/**
	 * @return Returns the datatype.
	 */
	short getDatatype() {
		return m_ref.getDatatype() ;
	}

	private String getValueObject (Object value)
	{
		// A null event value reformats the last value seen. If no value has been stored yet and
		// the monitor is a string, the result is null and no update is sent.
		if (value != null)
		{
			m_value = value;
		}
		String valeur  = null;
		if (m_ref instanceof MonitorNumber){
			//if data type is to print out numbers
			valeur = FT.formatValue((Number)m_value, getFormat(), getDatatype());
		} else {
			valeur = (String)m_value;
		}
		return valeur;
	}

}
