/*
 * Reads data-dictionary information from a PLC through the server of a CommBean. It packs variable
 * names into a request, sends it, and writes the symbol id, offset and address from each reply
 * record into the matching Variable. It also reads the application signature fields and keeps the
 * results of comparing MID and DID with the stored signature. Every send method replaces the
 * shared respData buffer with the server's reply, and the check and parse methods read that buffer
 * at fixed positions, so each parse must run right after the send whose reply it expects. The
 * buffers are plain fields with no locking, and failures come back as false or null with a code
 * left in errCode.
 */
package com.zentevo.services.plc.plcprograms.comm;

import com.schneiderautomation.factorycast.CommBean;
import com.schneiderautomation.factorycast.MonitorRef;
import com.schneiderautomation.namespace.VerInfo;
import com.zentevo.services.plc.plcprograms.utils.MakeLongObj;
import com.zentevo.services.plc.plcprograms.utils.MakeWordObj;
import com.zentevo.services.plc.plcprograms.utils.Signature;
import com.zentevo.services.plc.plcprograms.utils.SpecificInteger;
import com.zentevo.services.plc.plcprograms.variables.Variable;

import java.util.Collection;
import java.util.Iterator;

public class DataUmasDictionary
{

  /**
   * The constructor fills this so that errorCom[k] equals k, so errCode = errorCom[5] stores 5.
   */
  int[]  errorCom;

  private static final int  err_DD_BUSY      = 0xC2C0;

  private static final int  err_DD_MISMATCH   = 0xC3C0;

  private static final int  MAX_MODBUS_LENGTH   = 256 ;

  private static final int  MAX_TOPO_SIZE  = 25 ;

  private static final int MBAP_HDRSIZE  = 6;

   // the Modbus Message Size
  private static final int MAX_MBP_MSGSIZE  = MAX_MODBUS_LENGTH - MBAP_HDRSIZE;


  /**
   * Passed as the first argument of every server read below except the version read.
   */
  private int    umasCode     =          90;
  private         static final long    reservationID   =    0;
  private         static final long    umasGetPlcStatus   =    4;
  /**
   * Sent with both the dictionary read and the variable-info read.
   */
  private         static final int     umasGetTDict  =   0x26;
  private         static final int     umasDDVARIABLESINFOS   =   1;
  private         static final int     puddDATADICTTopologicalAddressKey =   3;
  private         static final int     puddDATADICTIONARYTYPEIDSTRING  =   9;

  /**
   * Compared with the type byte of a reply record in MiseAjourVariable and also stored as the
   * variable's symbol type; unlocated is stored instead when the address key byte is not 3.
   */
  private         static final short   located   =    1;
  private         static final short   unlocated  =    2;
  private         static final int     umas_GetAppliInfo =  3;
  private         static final int     umas_GAI_STAMPS  =  3;
  /**
   * Position in respData where the variable count and the signature fields start; the
   * application-info parse starts one before it and steps forward.
   */
  private         static final int     DepartIndex  = 10;

  /**
   * Request body built by refreshVariableInfo as NUL-terminated names followed by CR LF. It is set
   * to null after each successful variable-info send and made again, 256 bytes long, when the next
   * name is added; readAppliInfo is also handed its current contents.
   */
  private         byte []  sndRequest   = null;

  private byte  respHdr[]         = new byte[MBAP_HDRSIZE] ;
  /**
   * Each Snd method replaces this array with the server's reply, so its length follows that reply
   * and not this initial size.
   */
  private byte  respData [] =  new byte[256 - 6] ;
  private byte  totalResp[]  =   new byte[131068];

  /**
   * Signature the replies are checked against: checkSignature sets its CID, LID and OMC and
   * compares MID and DID with it.
   */
  private Signature signAppli  = null;

  private short  xactID;
  private byte   destID;
  private int    msglen;
  /**
   * Last failure code: 5 for a failed or unmarked read, -1 for a failed application-info read, -2
   * for a header mismatch, or the error word of a UMAS reply.
   */
  private int	errCode;

  private CommBean m_commBean = null;
  public MonitorRef m_ref ;
  private String m_stringValue;
  private String m_address;
  private boolean fUMASSupported ;
  private boolean fUMASChecked;


  
  private String host = null;
  private Thread startCommThread= null;
  
  /**
   * Result of signAppli.compareDid in the last checkSignature, returned by isVarSignChanged.
   */
  private boolean didSignatureChange = false;
  
  /**
   * Result of signAppli.compareMid in the last checkSignature, returned by isAppliSignChanged.
   */
  private boolean midSignatureChange = false;
  
  private boolean isFirstTime = true;
 
 
  public DataUmasDictionary(CommBean commBean,String maSignature)
  {
    this.m_commBean = commBean;
    signAppli = new Signature(maSignature);
    errorCom = new int[10];
    errorCom[0] = 0 ;
    errorCom[1] = 1 ;
    errorCom[2] = 2 ;
    errorCom[3] = 3 ;
    errorCom[4] = 4 ;
    errorCom[5] = 5 ;
    errorCom[6] = 6 ;
    errorCom[7] = 7 ;
    errorCom[8] = 8 ;
    errorCom[9] = 9 ;
  }

  /**
   * Builds a new Signature from sign; values that checkSignature set on the old object are not
   * copied over by this method.
   */
  public void setSignature(String sign){ 
	 if (this.signAppli != null){
		 signAppli = null;
	 }
	  signAppli  = new Signature(sign);
  }
  
  
  
  /**
   * Returns true when the name fits in the current batch, and only then advances both counters:
   * nameIndex by the name length and topoIndex by 43, each checked against 256. With topoIndex
   * starting at 4, as refreshVariableInfo sets it, five names give 4 + 5 × 43 = 219 and a sixth
   * would reach 262, so a batch holds at most five names. The name budget from 16 is 240
   * characters.
   */
  protected boolean computeRequestSize(String strVar,
                                    int Ind,
                                    SpecificInteger nameIndex,
                                    SpecificInteger topoIndex)
  {
    boolean  fLast  ;
    short    nameSize  ;
    int      topoSize = 7;

    nameSize = (short)strVar.length() ;

    if ((nameIndex.getValue() + nameSize) > MAX_MODBUS_LENGTH)
    {    fLast  =  false ;
    }
    else
    {
	topoSize = 43;
	if ( (topoIndex.getValue() + topoSize) > MAX_MODBUS_LENGTH)
	{ fLast = false ;
	}
	else
	{ fLast      =  true ;
    nameIndex.setInc(nameSize);
    topoIndex.setInc(topoSize);
   }
    }
    return(fLast) ;
  }

  

  /**
   * Sends the names in batches, each name NUL-terminated and each batch closed by CR LF.
   * Returns null when a batch fails.
   */
  public Collection refreshVariableInfo(Collection variables)
  { 
    int              index = 0,j = 0 ;
    short            varCount = 0 ;
    SpecificInteger  nameIndex  = new SpecificInteger(16) ;
    SpecificInteger  topoIndex  = new SpecificInteger(4) ;
    int              varTopoIndex = 0;
    int     	     i = 0 	 ;
    Variable         oldVar = null;
    Object           tmp  = null;
    byte             []namePath           =  null ;
    boolean          fvarTooBig    ;   
    boolean          fLast        =  true ; 
  
	boolean          isVarTreated  =  false; // One Variable is treated at least on
	Iterator 		iter_symtable;
	// The shared tree collection is refilled with the given variables and handed to every batch
	// request, which matches reply records to it in its iteration order.
	Collection tree=Variable.getTreeVariables();
    tree.clear();
    tree.addAll(variables);
    iter_symtable=variables.iterator();
    while(iter_symtable.hasNext()){
        Variable variable=(Variable)iter_symtable.next();
        boolean hasnext=iter_symtable.hasNext();
        String var=variable.getName();
        // Despite its name, fvarTooBig is true when the name fits; only then is it appended with a
        // NUL terminator and counted.
        fvarTooBig=computeRequestSize(var,index,nameIndex,topoIndex);
      
		if ( fvarTooBig ) 
		{	namePath   = new byte[var.length()];
			byte [] varB   = var.getBytes();
			if(sndRequest == null)
			sndRequest = new byte[256];
			for (int jj=0;jj<varB.length;jj++)
				sndRequest[index++] = varB[jj];
			sndRequest[index++] = 0;
			isVarTreated = true;
			varCount ++;
		}
    
    // A name that fit, with more to come, stays in the open batch; otherwise the batch is closed
    // with CR LF and sent. For six short names, the first five fit, the sixth does not, so five
    // are sent with oldVar null; the sixth then opens a new batch and, being last, is sent at once
    // with itself as oldVar.
    if((fvarTooBig) && (hasnext))
    continue;
      
      sndRequest[index++] = (byte)0x0D;
    sndRequest[index++] = (byte)0x0A;
    // oldVar is the last variable of the previous batch, or null for the first batch; the update
    // scans the collection until it reaches it. A failed batch ends the refresh with null.
    if (!RequestVariableInfos(tree, varCount, oldVar))
      return null;
    // The batch restarts with the size budget counting names from 16, reply space from 4 and
    // writing from offset 0.
    oldVar=variable;
    varCount=0;
    nameIndex.setValue(16) ;                                                                  
    topoIndex.setValue(4) ;                                                                  
    index=0;
     
      
		// A name that did not fit is put first into the fresh batch.
		if(fvarTooBig == false )
              {    var=variable.getName();
				fvarTooBig=computeRequestSize(var,index,nameIndex,topoIndex);
				if(fvarTooBig){
					namePath   = new byte[var.length()];
					byte [] varB   = var.getBytes();
					if(sndRequest == null)
					 sndRequest = new byte[256];
					for (int jj=0;jj<varB.length;jj++)
					  sndRequest[index++] = varB[jj];
					sndRequest[index++] = 0;
					isVarTreated = true;
					varCount ++;
					}
              }
		// The last variable, moved to a new batch, is sent in it at once.
		if (!hasnext && varCount > 0) {
			sndRequest[index++] = (byte)0x0D;
			sndRequest[index++] = (byte)0x0A;
			if (!RequestVariableInfos(tree, varCount, variable))
				return null;
		}
      
                                                                    
				
	}

	// Returns the same collection it was given; its Variable objects were updated in place through
	// the tree.
	return variables;
  }

  
  /**
   * Passes when reply bytes 0, 1 and 7 equal the same bytes of sndRequest, otherwise sets errCode
   * to -2; sndRequest must be non-null when this is called.
   */
  public boolean CheckParentProtocolError()
  {
	int  expValue ;
	short recValue ;
	int index = 0;
	boolean status = false ;
	
	  
	if (  ( respData[index]   == sndRequest[0]) &&
          ( respData[index+1] == sndRequest[1]) &&
          ( respData[7]       == sndRequest[7])
       ) { status = true ;
       }else{
		errCode = -2;
		status = false ;
       }
   return status;	
  }
  

     
  /**
   * Succeeds only when reply byte 9 is 0xFE; requestDictionnaryInfos and requestApplicationInfos
   * call it right after their send.
   */
  protected boolean CheckRequestReponse() {
	int   i     = 9;
	boolean err = true ;
	boolean status = true ;  // Autre code  de reourn  que ERROR !!!
	
    if (respData [i] != (byte)0xFE) 
	{   err = false ;
	    status = false ;
     }
	return status;
  }

  /**
   * Looks for 0xFE at reply byte 2; otherwise the word built from bytes 3 and 4 goes to errCode
   * and false is returned.
   */
  public boolean CheckUMASProtocolError(boolean start)
  { int   expValue ;
    short reqValue ;
    boolean isEndHdrProtocol     = true ;
    boolean UMASProtocolValid    = true ;
    int     i = 0 ;

    isEndHdrProtocol = (( respData [i + 2] == (byte)0xFE) ? true : false) ;

    if  (! isEndHdrProtocol)
      { UMASProtocolValid = false ;
        reqValue = new MakeWordObj(respData[i + 3], respData[i + 4]).getWordValue() ;
        errCode  = reqValue ;

        switch(reqValue)
        { default     : break ;
        }
    }
    return (UMASProtocolValid);  
  }

  /**
   * Reads five consecutive 4-byte values from respData starting at index, in the order CID, MID,
   * LID, DID, OMC, so index 10 covers bytes 10 to 29. CID, LID and OMC are stored in signAppli,
   * and the MID and DID comparisons are kept for isAppliSignChanged and isVarSignChanged. A reply
   * too short makes a read throw, which is caught and gives false, leaving the fields already set
   * in place.
   */
  public boolean checkSignature(int index){
	  MakeLongObj objtmp =  new MakeLongObj();
	  int      CID = 0;
	  int      MID = 0;
	  int      DID = 0;
	  int      OMC = 0;
	  boolean status = true;
	  
	  
		try{
			objtmp.setChangeValue (respData[index],    respData[index+1], 
                    respData[index+2],respData[index+3]);
			 CID = objtmp.getLongValue();
			 signAppli.setCid(CID);
			 index +=4;
			 objtmp.setChangeValue (respData[index],    respData[index+1], 
                    respData[index+2],respData[index+3]);
			 MID = objtmp.getLongValue(); 
			 this.midSignatureChange = signAppli.compareMid(MID);
			 index +=4;
			 objtmp.setChangeValue (respData[index],    respData[index+1], 
                    respData[index+2],respData[index+3]);
			 int lid = objtmp.getLongValue();            
             signAppli.setLid(lid);
            
			
			index+=4;
			 objtmp.setChangeValue (respData[index],    respData[index+1], 
                    respData[index+2],respData[index+3]);
             DID = objtmp.getLongValue(); 
             this.didSignatureChange = signAppli.compareDid(DID);
			
			index+=4;
			 objtmp.setChangeValue (respData[index],    respData[index+1], 
                    respData[index+2],respData[index+3]);
             OMC = objtmp.getLongValue();
             signAppli.setOmc(OMC);
		}catch(Exception ex){
			ex.printStackTrace();
			status = false;
		}
		
	  return status;
	  
  }
  
  
  
  /**
   * The request carries no body, and the reply lands in respData.
   */
  public boolean SndRequestDictionnaryInfos() {
	  int index = 0 ;
	  int key = 0 ;
	  boolean status = true ;   // Autre code  de retour  que ERROR !!!
	  byte []reqRTF = null;
	  
	  try{
		 // When not connected nothing is sent and false is returned.
		 if (m_commBean.isConnected())
          respData = m_commBean.getServer().readModbus(umasCode, key,umasGetTDict , reqRTF) ;
		 else
		  status = false ;
      } catch (Exception e) {   
    	  e.printStackTrace();
    	  status = false ;
       }
    return status;
  }

  /**
   * Sends the dictionary read, checks the 0xFE marker at byte 9, then reads the signature from
   * byte 10. A failed send or a missing marker sets errCode to 5; a failed signature parse returns
   * false with errCode unchanged.
   */
  public boolean requestDictionnaryInfos(){
	  int     expValue  ;
	  long    OMC    = 0 ;
	  short   reqValue ;
	  long    DID = 0;
	  long    MID = 0;
	  int     i, j;
	  boolean status = true;
      try{
    	  int respIndex = DepartIndex;
    	  status = SndRequestDictionnaryInfos();
    	  if(status){
    		  if (CheckRequestReponse() == false){
    			 errCode = errorCom[5]; 
    			 status = false;
    		  }else{
    			  status = this.checkSignature(respIndex);
    		  }
    			
    	  }else{
    		  errCode = errorCom[5];
    	  }
      }catch(Exception ex){
    	  ex.printStackTrace();
    	  status = false;
      }
      return status;
  }

  /**
   * Combines the four bytes into one value through MakeLongObj, in that class's byte order.
   */
  public long getOmc(byte byte1,byte byte2,
		             byte byte3,byte byte4){
	  MakeLongObj lo =  new MakeLongObj(byte1,byte2,byte3,byte4);
	  return lo.getLongValue();
  }
  
  public short getHeader(byte byte1,byte byte2){
	  MakeWordObj wo =  new MakeWordObj(byte1,byte2);
	  return wo.getWordValue(); 
  }
  
  /**
   * Unlike the dictionary send, this one does not check the connection and does not print the
   * exception; any failure just returns false.
   */
  public boolean SndRequestApplicationInfos(){
	  int index = 0 ;
	  int key = 0 ;
	  
	  boolean status = true ;   // Autre code  de retour  que ERROR !!!
	    
	  try{
		 respData = m_commBean.getServer().readAppliInfo(umasCode, key,umas_GetAppliInfo, umas_GAI_STAMPS, sndRequest) ;
      } catch (Exception e) {
    	  status = false ;
       }
    return status;
  }
  
  /**
   * Success means the read returned and byte 9 is 0xFE; a failed read sets errCode to -1 and a
   * missing marker sets it to 5.
   */
  public boolean requestApplicationInfos(){
	  boolean  isLastRequest = true;  // Autre code  de reourn  que ERROR !!!
	  int     expValue, i, j;
	  long    diffValue   =0 ;
	  int     requestSize = 0;
	  short   reqValue ;
	  long    DID         = 0;
	  long    MID         = 0;
	  boolean status = true;
      try{
    	  int respIndex = DepartIndex - 1;
    	  int type = 0;
    	  status = this.SndRequestApplicationInfos();
    	  if(status){
    		  if (CheckRequestReponse() == false){
    			  errCode = errorCom[5]; 
    			  status = false;
    		  }else{
    			 // respIndex ++ => Number of Stamps 
    			 respIndex ++;
    			 // Byte 10 is read as the stamp count, bytes 10 to 13 as one value, byte 14 as the
    			 // size of the next stamp and bytes 15 and 16 as a word.
    			 type = respData[respIndex];
    			 
    			 this.getOmc (respData[respIndex], respData[respIndex+1],
	    						  respData[respIndex+2], respData[respIndex+3]);
    			// respIndex + 4 => Size of next Stamp
    			 int sizeOfSignature= respData[respIndex +4];
    			 respIndex += 5;
    			 this.getHeader(respData[respIndex],respData[respIndex+1]);
    	
    		  }
    			
    	  }else{
    		  errCode = -1;
    	  }
      }catch(Exception ex){
    	  ex.printStackTrace();
    	  status = false;
      }
      return status;
  }
  
  public boolean isVarSignChanged(){
	  return this.didSignatureChange;
  }
  
  public boolean isAppliSignChanged(){
	  return this.midSignatureChange;
  }

  /**
   * Decodes one reply record starting just after its status byte and moves topoIndex past it so
   * the next record can follow. The fixed part is 18 bytes: id word and long (6), symbol context
   * (4), source sequence (2), one byte, offset (4) and the type byte (1). A located record adds a
   * key byte, a length byte and that many address bytes, while any other type byte ends the
   * record. It always returns true; index errors reach the caller's catch.
   */
  protected boolean MiseAjourVariable(Variable var, 
                                    SpecificInteger topoIndex)
  { boolean      status = true ;
    MakeWordObj  wtmp ;
    MakeLongObj  longtemp ;
    short        IdSVal ;
    long         SymId ;
    long         strValue ;
    byte         isop ;
    byte         typeVal ;
    byte         nameLength ;

	// High word of the 64-bit symbol id; the low long is read from the four bytes after it.
	wtmp = new MakeWordObj(respData[topoIndex.getValue()],respData[topoIndex.getValue() + 1]) ;
	IdSVal = wtmp.getWordValue();
	topoIndex.setInc(2);

	wtmp.setChangeValue(respData[topoIndex.getValue()],
	                    respData[topoIndex.getValue() + 1]);
	new MakeWordObj(respData[topoIndex.getValue() + 2], respData[topoIndex.getValue() + 3]);

	// 64 bits symbol id : high word followed by the low long
	longtemp =  new MakeLongObj(respData[topoIndex.getValue()],    
								respData[topoIndex.getValue() + 1],
								respData[topoIndex.getValue() + 2],    
								respData[topoIndex.getValue() + 3]);
	SymId = longtemp.setChangeValue64(IdSVal, longtemp.getLongValue());

	// The previous id and offset are kept in the prev fields before the new values overwrite them.
	var.setPrevIdSymbol(var.getSymbolID());
	var.setPrevOffset(var.getOffset());
	var.setSymbolID(SymId);

	topoIndex.setInc(4);

	longtemp.setChangeValue(respData[topoIndex.getValue()],    
							respData[topoIndex.getValue() + 1],
							respData[topoIndex.getValue() + 2],    
							respData[topoIndex.getValue() + 3]);
    // Symbol Context
    strValue = longtemp.getLongValue();
    topoIndex.setInc(4);

    // Source Sequence
    wtmp.setChangeValue(respData[topoIndex.getValue()], respData[topoIndex.getValue() + 1]);
    wtmp.getWordValue();
    topoIndex.setInc(2);

    isop = respData[topoIndex.getValue()];
    topoIndex.setInc();

    longtemp.setChangeValue(respData[topoIndex.getValue()],    
							respData[topoIndex.getValue() + 1],
							respData[topoIndex.getValue() + 2],    
							respData[topoIndex.getValue() + 3]);
    var.setOffset(longtemp.getLongValue());
    topoIndex.setInc(4);

	typeVal = respData[topoIndex.getValue()];
	topoIndex.setInc();

	// For a located record with key 3 and length 4, the next four bytes become the address and
	// topoIndex moves 1 + 1 + 4 = 6. With any other key the same bytes are skipped and the address
	// is set to the text UNLOCATED.
	if (typeVal == located){
		if(respData[topoIndex.getValue()] == (byte)puddDATADICTTopologicalAddressKey ){
			topoIndex.setInc();
			nameLength = respData[topoIndex.getValue()];   
			// The address bytes are decoded with the platform default charset.
			var.setAddress(new String(respData,topoIndex.getValue()+1,nameLength)); 
			topoIndex.setInc(1+nameLength);												        
			var.setSymbolType(located);
		}else{
			topoIndex.setInc();
			nameLength = respData[topoIndex.getValue()];
			var.setAddress("UNLOCATED");
			topoIndex.setInc(1+nameLength);
			var.setSymbolType(unlocated);
		}
	}

	
	return status;
  }

 /**
  * Sends the request for the informations of the variables
  * whose names are held in sndRequest.
  *
  * @param varCount  the number of variable names in the request
  */

  public boolean SndRequestVariableInfos(short varCount){
	  int index = 0 ;
	  int key = 0 ;
	  boolean status = true ;   // Autre code  de reourn  que ERROR !!!
	    	  try{
		 respData = m_commBean.getServer().readDataModbus(umasCode, 
					                                    key,
					                                    umasGetTDict ,
					                                    umasDDVARIABLESINFOS ,
					                                    varCount, 
				                                        sndRequest) ;
      } catch (Exception e) {
    	  errCode = errorCom[5];
		  status  = false ; 
       }
    return status;
  }

  /**
   * Requests the informations of the variables and updates them.
   * @param collection the variables to update
   * @param varCount the number of variables in the request
   * @param oldVar the variable from which the update starts, or null
   * @return false if the request failed
   */
  public boolean RequestVariableInfos(Collection collection, 
		   							  short varCount,
                                      Variable oldVar){
	  boolean           status = true ;
	  int               i      =  1 ;   
	  byte              temp ;	
	  SpecificInteger   topoIndex = new SpecificInteger(0);
	  long              reservationID  = 0 ;
	  int               getMaxString  = 0 ; 
	  boolean           meetsObject = false ;
	  Variable          var = null;
	  Iterator 		 iter_symtable=null;
	  Variable          varRead = null;
	  
	  try{	
		  status = SndRequestVariableInfos( varCount); 
		  if(status){
				// The request is dropped once sent, so the next batch must build a new one.
				sndRequest     = null ;
			    // Byte 10 holds the number of records and the records start at byte 11; fewer
			    // records than names sent counts as failure.
			    topoIndex.setValue(DepartIndex);
			    temp = respData[topoIndex.getValue()] ;
			    topoIndex.setInc();
			    if (temp  < varCount){
			    	status = false;
			    }else{
				    var = null;
				    i = 0;
				    // A fresh iterator is started only if the collection runs out before temp
				    // records are used; meetsObject stays true, so a restart begins at the first
				    // element.
				    while(i < temp){
					iter_symtable=collection.iterator();				
						while(iter_symtable.hasNext() ){
										
				        // With oldVar given, the iterator is moved up to oldVar itself once per
				        // call, and oldVar takes the first record; if oldVar is not in the
				        // collection, next() throws and the catch returns false.
				        if((oldVar != null  && meetsObject == false)){
                            while( meetsObject == false){
		                         var = (Variable)iter_symtable.next();
		                         if(var == oldVar){
		                        	meetsObject = true;
		                         }
                            }
						}else
							 var = (Variable)iter_symtable.next();
						if (i >= temp) break;

				        // A non-zero status byte marks a failed record: the code is printed, the
				        // variable is left as it was, and the index moves 9 bytes from the status
				        // byte.
				        if (respData[topoIndex.getValue()] != 0)
				        {
				        	errorStatusVariable (respData[topoIndex.getValue()]);
				            topoIndex.setInc(9);
				            i++ ;
				            continue;                     //se deplacer en 9 Index 
				        }
				        else{
				        	// Steps over the zero status byte to the record body.
				        	topoIndex.setInc();
				        }
				        // status ends up holding only the last record's result.
				        status = MiseAjourVariable(var,  
				        		                   topoIndex);
				        i++;
						}

				    }
			  // fin Index    
			}
		// fin test sur statu == true    
		}else{
			status = false;
		}
	  
	  }catch(Exception ex){
		  ex.printStackTrace();
		  status = false;
	  }
	 return status ;
  }

  
    /**
     * Receives a reply byte widened to int, so byte 0x80 arrives as -128; the cases are cast to
     * byte so they match those negative values. The result goes only to standard output.
     */
    protected void errorStatusVariable (int code_erreur)
	{
		switch( code_erreur)
		{
			case (byte)0x80: System.out.println("Generic error"); break;
			case (byte)0x81: System.out.println("Error accessing dictionary memory blocks"); break;
			case (byte)0x82: System.out.println("Variable or field is not found in Dictionary"); break;
			case (byte)0x83: System.out.println(" Variable path syntax error"); break;
			case (byte)0x84: System.out.println(" Variable type is not an array"); break;
			case (byte)0x85: System.out.println(" Array out of bounds"); break;
			case (byte)0x86: System.out.println("Array variable has too many subscripts"); break;
			case (byte)0x87: System.out.println("Array dimensions exceed the max supported"); break;
			case (byte)0x88: System.out.println("Uncompatible type"); break;
			case (byte)0x89: System.out.println("Bad TypeId value"); break;
			case (byte)0x8A: System.out.println("Extracted bit is not supported on variable type"); break;
			case (byte)0x8B: System.out.println("Invalid extracted bit rank"); break;
			case (byte)0x8C: System.out.println("Unknown attribute key in"); break;
			default        : System.out.println("Default Generic error");
		}
	}
    
  /**
   * Returns the text of the server's VerInfo, or null if the read throws.
   */
  public String  SndVersionAppli() {
	  String           name = null ;
	  int              index = 0 ;
	  int              key = 0 ;
	  boolean          status = true ;
	  
	  VerInfo verInfo = null;
	  
	    try{
		 verInfo = m_commBean.getServer().readVersionAppli();
		 name =new String(verInfo.toString());
      } catch (Exception e) {	  
    	  e.printStackTrace();
    	  name = null;
       }
    return name;
  }  

  /**
   * The result is the text of the version before its first '/', then '/', then the stored
   * signature; for example "V1/x" with signature "S" gives "V1/S". Null when the version read
   * fails.
   */
  public String signatureChange(String newSignature){
	  String signature = null;
	  String version    = null;
	  String[] param   = null;
	  StringBuffer nSignature = null;
	  
	  signature = signAppli.getSignature();
	  
	  version = this.SndVersionAppli();
	  if (version == null)
		  return null;
	  // A version with no '/' gives a one-element array, so the whole version is kept; for example
	  // "V1" with signature "S" gives "V1/S".
	  param = version.split("/");
	  
      nSignature = new StringBuffer(param[0]);
      nSignature.append('/').append(signature);
      return nSignature.toString();
  }
  
  
}
