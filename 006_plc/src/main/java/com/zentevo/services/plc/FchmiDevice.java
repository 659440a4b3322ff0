package com.zentevo.services.plc;

import com.schneiderautomation.util.control.Device;
import com.schneiderautomation.util.control.OptimizedMessage;
import com.schneiderautomation.util.control.ProtocolException;
import com.zentevo.data.IMultiData;

import org.apache.log4j.Category;

/**
 * Un PLC FCHMI n'est normalement branché que sur un seul PLC.
 * Cette classe est donc la réel intéréssée par les modifications des valeurs
 * distantes et non le service Plc.
 */
public class FchmiDevice
		extends Device {

	private static final Category cat = Category.getInstance(FchmiDevice.class.getName());

	/**
	 * Owning service; it receives the SIGNATURE_ERROR state and the signature error notifications
	 * from this device.
	 */
	Plc TheFchmiService;

  public FchmiDevice(Plc owner, IMultiData pConfParam, boolean inSubscribeVariables) {
    super(pConfParam, inSubscribeVariables);
    TheFchmiService=owner;
  }

  /**
   * Appelé par le driver du Device, quand il reçoit un message du PLC
   */
  public void updateValues(
			OptimizedMessage optiMessage,
			byte[] data,
			int tabPos)
      throws Exception{

    try {
      // A bad signature puts the owning service into SIGNATURE_ERROR before the exception goes on.
      // Other protocol statuses pass through unchanged.
      super.updateValues(optiMessage,data,tabPos );
    } catch (ProtocolException pe) {
      // On met le FchmiService en erreur si le PLC a une signature inconnue
      if (pe.getStatus() == ProtocolException.BAD_SIGNATURE){
        TheFchmiService.setError(Plc.SIGNATURE_ERROR);
      }
      // The exception is rethrown so the driver still sees the failure.
      throw pe;

    }
  }

  /**
   * on a une erreur de signature avec le PLC. Appel la méthode du devic,
   * puis informe le Plc
   */
  public void signatureError(String s){
   super.signatureError(s);
   // The device handles the error first. The Plc then stops and schedules its reconfiguration.
   TheFchmiService.signatureError(s);
  }

}
