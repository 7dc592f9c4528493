/*
 * Records per-call reporting values in the session of a voice application and writes each one to
 * the activity log. Most values follow a clear-then-set pairing. A *_Clear method stores DEFAULT,
 * and for caller input and transactions also a start time in milliseconds. The matching setter
 * reads that state back, computes an elapsed time, warns when the value was not cleared first, and
 * stores a normalized string, often with its fields joined by '^'. The two set_callerInputData
 * variants pull results from a finished voice element and hand them to callerInput. At call end,
 * rptEndOfCall uses the leftover dialog flag and disposition to record a hangup during input and
 * an abandon disposition.
 */
package com.mirezo.stdrpt1;

import com.audium.server.AudiumException;
import com.audium.server.session.APIBase;
import com.audium.server.session.CallEndAPI;
import com.audium.server.session.ReadOnlyList;
import com.audium.server.session.VoiceElementData;

import java.util.Date;

/**
 * Stateless holder of static methods. All state lives in the session passed as the data argument,
 * so calls for one call share values only through session keys.
 */
public class StdRpt1 {

  /**
   * Log level labels, passed as the first argument of addToLog. Some calls instead pass a
   * reporting key there, so a captured value is logged under its own key name.
   */
  private static final String VALUE_ERROR              = "ERROR";
    
  private static final String VALUE_INFO                        = "INFO";
    
  private static final String VALUE_WARNING                     = "WARNING";


  /**
   * Session keys holding String values. DEFAULT in one of them marks it as cleared and not yet set
   * by its setter.
   */
  private static final String REPORTING_KEY_ERROR_RPT = "call_error_rpt";
    
  private static final String REPORTING_KEY_DISP_RPT = "call_disp_rpt";
  private static final String REPORTING_KEY_DESTINATION_CODE_RPT = "call_destinationCode_rpt";
  private static final String REPORTING_KEY_SELF_SERVICE_TYPE_RPT = "call_selfservice_type_rpt";
  
  private static final String REPORTING_KEY_APPLICATION_GROUP_NAME = "CFG";

  private static final String REPORTING_KEY_TRANSFER_NUMBER = "call_transferNumber_rpt";
    
  private static final String REPORTING_KEY_APP_LABEL_RPT = "call_applabel_rpt";
  /**
   * Holds a Long start time in milliseconds, written by callerInput_Clear and read and nulled by
   * callerInput.
   */
  private static final String REPORTING_KEY_CALLER_INPUT_TIMER = "s_call_applabel_t__20";

  private static final String REPORTING_KEY_TRANSACTION_RPT = "call_transaction_rpt";
  /**
   * Holds a Long start time in milliseconds, written by transaction_Clear and read and nulled by
   * setTransaction.
   */
  private static final String REPORTING_KEY_TRANSACTION_TIMER = "s_call_transaction_t__21";
  /**
   * Self-service count stored as a decimal string: "0" after callDisposition_Clear, incremented by
   * callDisposition_SetSelfService.
   */
  private static final String REPORTING_KEY_SS_COUNT = "s_ssc_t__22";
    
  private static final String VALUE_ABANDON                     = "Abandon";

  private static final String VALUE_CLOSED              = "Closed";
    
  private static final String VALUE_DEFAULT                     = "DEFAULT";
    
  private static final String VALUE_DTMF                        = "dtmf";

  private static final String VALUE_NA                  = "NA";
    
  private static final String VALUE_SELF_SERVICE                = "SelfService";
    
  private static final String VALUE_SELF_SERVICE_CLOSED = "SelfService_Closed";
    
  private static final String VALUE_SELF_SERVICE_TRANSFER       = "SelfService_Transfer";
    
  private static final String VALUE_SPEECH                      = "speech";
    
  private static final String VALUE_TRANSFER                    = "Transfer";
    
  private static final String VALUE_UNDEFINED                   = "undefined";
    
  private static final String VALUE_VOICE                       = "voice";
   
  /**
   * Public interpretation values that callerInput matches case-insensitively and forces to mode
   * NA.
   */
  public static final String VALUE_MAX_NO_MATCH       = "MaxNoMatch";
    
  public static final String VALUE_MAX_NO_INPUT         = "MaxNoInput";
    
  public static final String VALUE_MAX_RETRY                    = "MaxRetry";
    
  public static final String VALUE_CALLER_HUNGUP                = "CallerHangUp";
  
  /**
   * Element data keys read from the finished voice element, holding its no-match and no-input
   * counts.
   */
  private static final String VALUE_COLLECT_NOMATCH_COUNT      = "collect_nomatch_count";
    
  private static final String VALUE_COLLECT_NOINPUT_COUNT      = "collect_noinput_count";  
  
    
  /**
   * Session flag set to "yes" by callerInput_Clear and removed by callerInput. If it is still
   * present at call end, input was started but never captured.
   */
  private static final String SVN_DIALOG_IN_PROGRESS_FLAG = "s__1212_DialogInProgress";
  /**
   * If either of these session values equals "true" (any case), checkCallerHangup skips the
   * matching part of its end-of-call work.
   */
  final private static String SVN_RPT_CALLER_INPUT_DISABLE_CHECK_DISCONNECT = "s__RPT_Caller_Input_Disable_Check_Disconnect";
  final private static String SVN_RPT_DISABLE_ABANDON_LOGGING = "s__RPT_Disable_Abandon_Logging";  
  
  
  
  /**
   * Resets the error value to DEFAULT so the next setApplicationError does not log its not-cleared
   * warning.
   */
  public static void applicationError_Clear(APIBase data) throws AudiumException {

    data.setSessionData(REPORTING_KEY_ERROR_RPT, VALUE_DEFAULT);

  }

  /**
   * Resets the self-service type and creates the self-service count as "0" only when it is absent,
   * so an existing count carries over.
   */
  public static void callDisposition_Clear(APIBase data) throws AudiumException {

    data.setSessionData(REPORTING_KEY_SELF_SERVICE_TYPE_RPT, VALUE_DEFAULT);

    String s = (String)data.getSessionData(REPORTING_KEY_SS_COUNT);
    if ( s == null ){
      data.setSessionData(REPORTING_KEY_SS_COUNT, "0");
    }
  }
    
  /**
   * Stores the closed reason as the destination code and upgrades the disposition. A null or blank
   * reason becomes "undefined", with an error logged.
   */
  public static void callDisposition_SetClosed(APIBase data, String closedReason) throws AudiumException {
    String tmp;
        
    if ( closedReason == null ) {
      closedReason = VALUE_UNDEFINED;
      data.addToLog(VALUE_ERROR, "Closed reason not specified, undefined used." );
    }

    closedReason = closedReason.trim();

    if (closedReason.equals("") ) {
      closedReason = VALUE_UNDEFINED;
      data.addToLog(VALUE_ERROR, "Closed reason not specified, undefined used." );
    }
        
    tmp = closedReason.toLowerCase();
        
    // The check is case-insensitive, so "Holiday" becomes "Holiday_Closed", while
    // "AfterHoursClosed" is kept as given.
    if ( ! tmp.contains("closed") ) {
      closedReason = closedReason + "_" + VALUE_CLOSED;
    }
        
    data.setSessionData(REPORTING_KEY_DESTINATION_CODE_RPT, closedReason );        
    tmp = (String)data.getSessionData(REPORTING_KEY_DISP_RPT);
        
    if ( tmp == null ) {
      tmp = "";
    }
        
    tmp = tmp.trim();
        
    // A call already marked with any self-service disposition becomes SelfService_Closed. Any
    // other value, including none, becomes plain Closed.
    if ( tmp.equalsIgnoreCase ( VALUE_SELF_SERVICE ) || 
        tmp.equalsIgnoreCase ( VALUE_SELF_SERVICE_CLOSED) || 
        tmp.equalsIgnoreCase ( VALUE_SELF_SERVICE_TRANSFER)) {
      data.setSessionData(REPORTING_KEY_DISP_RPT, VALUE_SELF_SERVICE_CLOSED);
    } else {
      data.setSessionData(REPORTING_KEY_DISP_RPT, VALUE_CLOSED);
    }
        
    data.addToLog(VALUE_INFO, "Captured:" + 
        data.getSessionData(REPORTING_KEY_DISP_RPT) + 
        "-" + data.getSessionData(REPORTING_KEY_DESTINATION_CODE_RPT));
  
  }

  /**
   * Marks the call as self-service, stores the task name as the self-service type, and bumps the
   * self-service count. A null or blank name becomes "undefined".
   */
  public static void callDisposition_SetSelfService(APIBase data, String automatedTaskName) throws AudiumException {
    String tmp;

    if ( automatedTaskName == null ) {
      automatedTaskName = VALUE_UNDEFINED;
      data.addToLog(VALUE_ERROR, "Automated task name not specified, undefined used." );
    }
        
    automatedTaskName = automatedTaskName.trim();

    if ( automatedTaskName.equals("") ) {
      automatedTaskName = VALUE_UNDEFINED;
      data.addToLog(VALUE_ERROR, "Automated task name not specified, undefined used." );
    }
        
    data.setSessionData(REPORTING_KEY_DISP_RPT, VALUE_SELF_SERVICE);
    tmp = (String)data.getSessionData(REPORTING_KEY_SELF_SERVICE_TYPE_RPT);
        
    // Only a non-DEFAULT previous value warns. A missing value, meaning callDisposition_Clear
    // never ran, passes silently, and the new name overwrites either way.
    if ( tmp != null ) {
      if (!tmp.equalsIgnoreCase(VALUE_DEFAULT) ) {
        data.addToLog(VALUE_WARNING,"This reporting element has not been cleard or initialized. Use seperate element to clear.");
      }
    }
        
    data.setSessionData(REPORTING_KEY_SELF_SERVICE_TYPE_RPT, automatedTaskName);
        
    data.addToLog(VALUE_INFO, "Captured:" + data.getSessionData(REPORTING_KEY_DISP_RPT) +
            "-" + data.getSessionData(REPORTING_KEY_SELF_SERVICE_TYPE_RPT));
        
    data.addToLog(REPORTING_KEY_SELF_SERVICE_TYPE_RPT, automatedTaskName);
        
        
    // Count "0" becomes "1", and a missing count starts at "1". A non-numeric count makes parseInt
    // throw, and the empty catch leaves the stored text unchanged.
    try{
      String s = (String)data.getSessionData(REPORTING_KEY_SS_COUNT);
      if ( s !=null ){
        int i = Integer.parseInt(s);
        i++;
        data.setSessionData(REPORTING_KEY_SS_COUNT, i+"");
        
      }else
        data.setSessionData(REPORTING_KEY_SS_COUNT, "1");
      
    }catch (Exception se){
      
    }      
  }

    
  /**
   * Records a transfer by storing the reason as the destination code and the number if it is
   * non-blank. A null or blank number leaves any earlier transfer number in place.
   */
  public static void callDisposition_SetTransfer(APIBase data, String transferNumber, String transferReason) throws AudiumException {
    String tmp;
        

    if ( transferNumber != null ) {
      transferNumber = transferNumber.trim();

      if ( ! transferNumber.equals("") ) {
        data.setSessionData(REPORTING_KEY_TRANSFER_NUMBER, transferNumber );
      }
    }
    
    if ( transferReason == null ) {
      transferReason = VALUE_UNDEFINED;
      data.addToLog(VALUE_ERROR,"Transfer reason not specified, undefined used.");
    }

    transferReason = transferReason.trim();

    if ( transferReason.equals("") ) {
      transferReason = VALUE_UNDEFINED;
      data.addToLog(VALUE_ERROR,"Transfer reason not specified, undefined used.");
    }
        
    data.setSessionData(REPORTING_KEY_DESTINATION_CODE_RPT, transferReason );

    tmp = (String)data.getSessionData(REPORTING_KEY_DISP_RPT);
        
    if ( tmp == null ) {
      tmp = "";
    }

    tmp = tmp.trim();
        
    // Same upgrade rule as callDisposition_SetClosed: an existing self-service disposition becomes
    // SelfService_Transfer, and anything else becomes Transfer.
    if ( tmp.equalsIgnoreCase ( VALUE_SELF_SERVICE ) || tmp.equalsIgnoreCase ( VALUE_SELF_SERVICE_CLOSED) || tmp.equalsIgnoreCase ( VALUE_SELF_SERVICE_TRANSFER)){
      data.setSessionData(REPORTING_KEY_DISP_RPT, VALUE_SELF_SERVICE_TRANSFER);
    }else{
      data.setSessionData(REPORTING_KEY_DISP_RPT, VALUE_TRANSFER);
    }



    // The logged transfer number may come from an earlier call of this method, or be null if none
    // was ever stored.
    data.addToLog(VALUE_INFO,"Captured:" +data.getSessionData(REPORTING_KEY_DISP_RPT) + "-" + data.getSessionData(REPORTING_KEY_DESTINATION_CODE_RPT) + "-" + data.getSessionData(REPORTING_KEY_TRANSFER_NUMBER));		

  }

  /**
   * Builds a caller-input record for the element that just finished and passes it to callerInput.
   * lastExitState must be non-null, because it is compared before any check. The max_nomatch and
   * max_noinput exits report that outcome with mode NA; any other exit reports the element's own
   * result.
   */
  public static void set_callerInputData(VoiceElementData ved, boolean skipInterpretation, String[] includeInterpretationList, String lastExitState) throws Exception {
    String lastElementName = ved.getCurrentElement();
    String interpretation;
    String lastElementNameFixed;
    String inputMode;
 
    
		
    // Trailing digits and separators are stripped for the reported name only. Element data is
    // still read under the full current element name.
    lastElementNameFixed = fixElementName( ved.getCurrentElement() );
    if ( lastExitState.equalsIgnoreCase("max_nomatch") ){
      callerInput(ved, lastElementNameFixed, VALUE_MAX_NO_MATCH, VALUE_NA,ved.getElementData(lastElementName, VALUE_COLLECT_NOMATCH_COUNT),
          ved.getElementData(lastElementName,VALUE_COLLECT_NOINPUT_COUNT));
    } else if ( lastExitState.equalsIgnoreCase("max_noinput") ){
        callerInput(ved, lastElementNameFixed, VALUE_MAX_NO_INPUT, VALUE_NA,ved.getElementData(lastElementName,VALUE_COLLECT_NOMATCH_COUNT),
            ved.getElementData(lastElementName,VALUE_COLLECT_NOINPUT_COUNT));
    }else {

      // Both the lowercase "value" key and the capitalized "Value" key are tried, because either
      // may hold the result.
      interpretation = ved.getElementData(lastElementName, "value");
      if (interpretation == null) {
        interpretation = ved.getElementData(lastElementName, "Value");
      }
      inputMode = ved.getElementData(lastElementName, "nbestInputmode1");

      if (inputMode == null) {
        inputMode = ved.getElementData(lastElementName, "inputmode");
      }

      // No input mode reported: a confidence of exactly 1, 100 or 1000 is taken as DTMF input
      if ( inputMode == null){
        // When neither inputmode key is present, inputMode is set to the confidence text. That
        // value stays in inputMode unless it truncates to 1, 100 or 1000. A missing or non-numeric
        // confidence makes the parse throw, and the catch leaves inputMode unchanged.
        try{
          inputMode = ved.getElementData(lastElementName, "confidence");
          if ( inputMode == null){
            inputMode = ved.getElementData(lastElementName, "value_confidence");
          }
          int confidence = (int)Float.parseFloat(inputMode);
          if ( confidence==1 || confidence==100 || confidence==1000){
            inputMode = VALUE_DTMF;
          }				
        }catch(Exception ee){
        }
      }

      // With skipInterpretation set, any result not in the include list is reported as "Success".
      // A null list includes nothing, so every result becomes "Success".
      if (skipInterpretation && !includeInterpretation(interpretation,includeInterpretationList)) {
        interpretation = "Success";
      }

      callerInput(ved, lastElementNameFixed, interpretation, inputMode,ved.getElementData(lastElementName,VALUE_COLLECT_NOMATCH_COUNT),ved.getElementData(lastElementName, VALUE_COLLECT_NOINPUT_COUNT));
    }

        
		
  }


  /**
   * Normalizes one caller-input outcome and stores it as
   * name^interpretation^mode^nomatch^noinput^elapsedMs, for example
   * "Menu^billing^speech^1^0^4520". It clears the dialog flag, and it consumes the start time left
   * by callerInput_Clear, so each capture should follow one clear.
   */
  public static void callerInput(APIBase data, String name, String interpretation, String mode, String nmCount, String niCount) throws AudiumException {
    String tmp;

    boolean warningLogged;
    
    try {
      tmp = (String) data.getSessionData(SVN_DIALOG_IN_PROGRESS_FLAG);
			
      if( tmp == null ){
        data.addToLog(VALUE_ERROR, "Dialog is not in progress - not started." );
      } else {
        data.setSessionData(SVN_DIALOG_IN_PROGRESS_FLAG, null);
      }
    }catch (Exception e) {
    }		

		
        
		
    // Counts are parsed as float and truncated, so "2.0" becomes "2". Null or non-numeric text
    // logs an error and becomes "0".
    try {
      int i = (int)Float.parseFloat(nmCount);
      nmCount = i + "";
    } catch (Exception e) {
      data.addToLog(VALUE_ERROR, "nmCount is invalid:'" + nmCount + "' : using 0 instead");
      nmCount = "0";
    }
		
    try {
      int i = (int)Float.parseFloat(niCount);
      niCount = i + "";
    } catch (Exception e) {
      data.addToLog(VALUE_ERROR, "niCount is invalid:'" + niCount + "' : using 0 instead");
      niCount = "0";
    }
    
    if ( name == null ) {
      name = VALUE_UNDEFINED;
      data.addToLog(VALUE_ERROR, "Element name not specified, undefined used." );
    }

    name = name.trim();

    if ( name.equals("") ) {
      name = VALUE_UNDEFINED;
      data.addToLog(VALUE_ERROR, "Element name not specified, undefined used." );
    }

    if ( interpretation == null ) {
      interpretation = VALUE_UNDEFINED;
      data.addToLog(VALUE_ERROR, "Interpretation value not specified, undefined used." );
    }

    interpretation = interpretation.trim();
		
    if ( interpretation.equals("") ) {
      interpretation = VALUE_UNDEFINED;
      data.addToLog (VALUE_ERROR, "Interpretation value not specified, undefined used." );
    }
		
    // These checks run after the blank check, so "maxnoinput" in any case is rewritten to its
    // canonical spelling, and its mode is forced to NA whatever the caller passed.
    if (interpretation.equalsIgnoreCase(VALUE_MAX_NO_INPUT)) {
      interpretation = VALUE_MAX_NO_INPUT;
      mode = VALUE_NA;
    }
		
    if (interpretation.equalsIgnoreCase(VALUE_MAX_NO_MATCH )) {
      interpretation = VALUE_MAX_NO_MATCH ;
      mode = VALUE_NA;
    }

    if (interpretation.equalsIgnoreCase(VALUE_MAX_RETRY)) {
      interpretation = VALUE_MAX_RETRY;
      mode = VALUE_NA;
    }
    
    // "na" is uppercased to "NA", and every other mode is lowercased, so "Voice" becomes "voice"
    // and then "speech" below. A blank mode falls through as "" and is then set to NA.
    if ( mode == null ){
      mode = VALUE_NA;
      data.addToLog(VALUE_ERROR, "Mode not specified, undefined used." );
    }else {
      mode = mode.trim();
      if (!mode.equalsIgnoreCase(VALUE_NA)){
        mode = mode.toLowerCase();
      }else{
        mode = mode.toUpperCase();
      }
    }
		
    if ( mode.equals("") ){
      mode = VALUE_NA;
      data.addToLog(VALUE_ERROR, "Mode not specified, undefined used." );
    }

    if ( mode.equalsIgnoreCase( VALUE_VOICE )){
      mode = VALUE_SPEECH;
    }
		
    // Anything outside speech, dtmf and NA, for example "keypad", is logged as a warning and
    // reported as NA.
    if ( ! (mode.equalsIgnoreCase( VALUE_SPEECH ) || mode.equalsIgnoreCase( VALUE_DTMF) || mode.equalsIgnoreCase( VALUE_NA) )){
      data.addToLog ( VALUE_WARNING,"Mode is set to:" + mode + " : Mode can be only one of speech voice dtmf or NA. Set to NA instead.");
      mode = VALUE_NA;
    }
		
  					
    long t2 = new Date().getTime();
    long t1 = t2;

    Long t1l = (Long)data.getSessionData(REPORTING_KEY_CALLER_INPUT_TIMER);
    warningLogged = false;

    // Without a stored start time the elapsed time stays 0. With one, the timer is removed so a
    // second capture cannot reuse it.
    if ( t1l == null ){
      warningLogged = true;
      data.addToLog(VALUE_WARNING,"This reporting element has not been cleard or initialized (timer). Use seperate element to clear.");
    }else{
      t1 = t1l.longValue();
      data.setSessionData(REPORTING_KEY_CALLER_INPUT_TIMER,null);
    }

    tmp = (String)data.getSessionData(REPORTING_KEY_APP_LABEL_RPT);

    // A label that was set but not cleared means the stored start time belongs to an earlier
    // capture, so the elapsed time is forced to 0. If the timer warning was already logged,
    // neither action runs a second time.
    if ( tmp !=null ){
      if (!tmp.equalsIgnoreCase(VALUE_DEFAULT) ){
        if (!warningLogged){
          t1 = t2;
          data.addToLog(VALUE_WARNING,"This reporting element has not been cleard or initialized. Use seperate element to clear.");
        }
      }
    }
		
    long d = t2-t1;
								
    data.setSessionData(REPORTING_KEY_APP_LABEL_RPT, name + "^" + interpretation + "^" + mode + "^" + nmCount + "^" + niCount + "^" + d);
    data.addToLog ( VALUE_INFO,"Captured:" + data.getSessionData(REPORTING_KEY_APP_LABEL_RPT));
    data.addToLog(REPORTING_KEY_APP_LABEL_RPT, name + "^" + interpretation + "^" + mode + "^" + nmCount + "^" + niCount + "^" + d);

        
  }

  /**
   * Starts a caller-input capture by storing the current time and a DEFAULT label, then raising
   * the dialog flag. A flag that is already up means the previous capture never finished, which is
   * logged as a warning.
   */
  public static void callerInput_Clear(APIBase data) throws AudiumException {
    String tmp;

    data.setSessionData(REPORTING_KEY_CALLER_INPUT_TIMER, new Long(new Date().getTime()));
    data.setSessionData(REPORTING_KEY_APP_LABEL_RPT, VALUE_DEFAULT);
        

    try {
      tmp = (String) data.getSessionData(SVN_DIALOG_IN_PROGRESS_FLAG);
			
      if( tmp != null ){
        data.addToLog(VALUE_WARNING, "Dialog in progress - not completed." );
      }

      data.setSessionData(SVN_DIALOG_IN_PROGRESS_FLAG, "yes");
    } catch (Exception e) {
    }

  }

  /**
   * Meant for the end-of-call hook; it runs the hangup and abandon checks, which catch and log
   * their own exceptions.
   */
  public static void rptEndOfCall(CallEndAPI data){
    checkCallerHangup(data);  
  }

  /**
   * Runs two independent end-of-call checks. The first records CallerHangUp for the last visited
   * element when the dialog flag is still up and the call ended by hangup. The second sets
   * disposition Abandon on a hangup when no disposition was ever stored. Any exception, such as
   * from an empty element history, is logged as an error.
   */
  private static void checkCallerHangup(CallEndAPI data){
    String rptCallerInput;
    String rptDisp;
    String lastElementName;
    ReadOnlyList rol;
    String hce;

    try {
      rptCallerInput = (String) data.getSessionData(SVN_RPT_CALLER_INPUT_DISABLE_CHECK_DISCONNECT);
      
      hce = data.getHowCallEnded();
      
      if( rptCallerInput !=null){
        data.addToLog (VALUE_WARNING, SVN_RPT_CALLER_INPUT_DISABLE_CHECK_DISCONNECT + "='" +rptCallerInput + "'" );
        
      }else{
        rptCallerInput = "";
      }

      if ( !rptCallerInput.equalsIgnoreCase("true") ){
        rptCallerInput = (String) data.getSessionData(SVN_DIALOG_IN_PROGRESS_FLAG);
        if( rptCallerInput !=null){ 
          data.addToLog (VALUE_INFO, "Caller hangup in dialog detected.hce=" +data.getHowCallEnded());

											
          if (hce!=null && hce.equalsIgnoreCase("hangup") ){
											
            rol = data.getElementHistory();	
            lastElementName = rol.get(rol.size()-1);		

            if ( lastElementName!=null){
              lastElementName = fixElementName(lastElementName);
              // Passing through callerInput clears the dialog flag and stores the label, with zero
              // counts and mode NA.
              callerInput(data, lastElementName, VALUE_CALLER_HUNGUP ,VALUE_NA, "0","0");
            }else{
              data.addToLog (VALUE_ERROR,"Last element name null." );
            }
            
          }else{
          data.addToLog (VALUE_WARNING, "hce not eq to hangup. hce='" + hce + "'");							
          }
        }

      }

	
      rptDisp = (String) data.getSessionData(SVN_RPT_DISABLE_ABANDON_LOGGING);
      
      if ( rptDisp!=null ){
        data.addToLog (VALUE_WARNING, SVN_RPT_DISABLE_ABANDON_LOGGING + "='" + rptDisp  + "'");			
      }else{
        rptDisp = "";
      }

      if ( !rptDisp.equalsIgnoreCase("true") ){

        if (hce!=null && hce.equalsIgnoreCase("hangup") ){

          rptDisp = (String) data.getSessionData(REPORTING_KEY_DISP_RPT);

          // Only a missing disposition becomes Abandon. A cleared or already set disposition is
          // kept, as are calls that ended any way other than hangup.
          if (rptDisp == null){
            data.setSessionData(REPORTING_KEY_DISP_RPT, VALUE_ABANDON );
            data.addToLog (VALUE_INFO,"call_disp_rpt:"+data.getSessionData(REPORTING_KEY_DISP_RPT));
          }

        }
      }
											
    }
    catch (Exception e) {
      data.addToLog (VALUE_ERROR, "checkCallerHangup(): e=" + e.toString());
    }	
	


  }

  /**
   * Returns the element name with its trailing numeric suffix removed: "MainMenu_02" becomes
   * "MainMenu", "Ask3" becomes "Ask", and "Menu_2_3" becomes "Menu_2". Null and empty input are
   * returned unchanged.
   */
  public static String fixElementName( String elementName ) {

    if ( elementName == null ){
      return null;
    }
		
    if ( elementName.equals("") ){
      return "";
    }
		
	


    // Strip a trailing numeric suffix together with any '_', ',' or '-' separators before it
    return elementName.replaceAll("[_,-]*\\d*$", "");
  }

  /**
   * Stores an application error name after the usual null or blank fallback to "undefined". A
   * prior non-DEFAULT value only triggers a warning before being overwritten.
   */
  public static void setApplicationError(APIBase data, String name) throws AudiumException {
    String tmp;

    if ( name == null ) {
      name = VALUE_UNDEFINED;
      data.addToLog(VALUE_ERROR,"Transaction name not specified, undefined used." );
    }

    name = name.trim();

    if ( name.equals("") ) {
      name = VALUE_UNDEFINED;
      data.addToLog(VALUE_ERROR,"Transaction name not specified, undefined used." );
    }

    tmp = (String)data.getSessionData(REPORTING_KEY_ERROR_RPT);

    if ( tmp != null ) {
      if (!tmp.equalsIgnoreCase(VALUE_DEFAULT) ) {
        data.addToLog(VALUE_WARNING,"This reporting element has not been cleard or initialized. Use seperate element to clear.");
      }
    }
                
    data.setSessionData(REPORTING_KEY_ERROR_RPT, name);
    data.addToLog (VALUE_INFO,"Captured:" + data.getSessionData(REPORTING_KEY_ERROR_RPT));
  }
    
  /**
   * Unlike the other setters, it rejects null or empty input without storing anything, and it does
   * not trim. A name of spaces alone is stored as given.
   */
  public static void setApplicationGroupName(APIBase data, String name) throws AudiumException {

    if (name == null){
      data.addToLog(VALUE_ERROR, "Application group name is null.");
      return;
    }

    if (name.equals("")){
      data.addToLog(VALUE_ERROR, "Application group name is empty.");
      return;
    }    

    data.setSessionData(REPORTING_KEY_APPLICATION_GROUP_NAME,name);
    data.addToLog(VALUE_INFO, "Captured:"+data.getSessionData(REPORTING_KEY_APPLICATION_GROUP_NAME));
  }
    
    
  /**
   * Stores name^resultCode^duration1^duration2 for one transaction, for example
   * "Lookup^OK^12^3400". duration1 defaults to "0", and duration2 defaults to the milliseconds
   * since transaction_Clear. Both are truncated to whole numbers, so "12.7" becomes "12".
   */
  public static void setTransaction(APIBase data, String name, String resultCode, String duration1, String duration2) throws AudiumException {
    String tmp;

    if ( name == null ){
      name = VALUE_UNDEFINED;
      data.addToLog(VALUE_ERROR, "Transaction name not specified, undefined used." );
    }
        
    name = name.trim();
        
    if ( name.equals("") ){
      name = VALUE_UNDEFINED;
      data.addToLog(VALUE_ERROR, "Transaction name not specified, undefined used." );
    }
        
    if ( resultCode == null ){
      resultCode = VALUE_UNDEFINED;
      data.addToLog(VALUE_ERROR,"Transaction result code not specified, undefined used." );
    }
        
    resultCode = resultCode.trim();
    if ( resultCode.equals("") ){
      resultCode = VALUE_UNDEFINED;
      data.addToLog(VALUE_ERROR,"Transaction result code not specified, undefined used." );
    }
        
    if ( duration1 == null ){
      duration1 = "0";
    }
        
    duration1 = duration1.trim();
        
    if ( duration1.equals("") ){
      duration1 = "0";
    }
        
    long t2 = new Date().getTime();
    long t1 = t2;
        
    Long t1l = (Long)data.getSessionData(REPORTING_KEY_TRANSACTION_TIMER);
    boolean warningLogged = false;
    
    if ( t1l == null ){
      warningLogged = true;
      data.addToLog(VALUE_WARNING,"This reporting element has not been cleard or initialized (timer). Use seperate element to clear.");
    }else{
      t1 = t1l.longValue();
      data.setSessionData(REPORTING_KEY_TRANSACTION_TIMER,null);
    }
        
    tmp = (String)data.getSessionData(REPORTING_KEY_TRANSACTION_RPT);
        
    // A transaction value that was set but not cleared always forces the elapsed time to 0. The
    // warning is skipped only when the timer warning already went out.
    if ( tmp !=null ) {
      if (!tmp.equalsIgnoreCase(VALUE_DEFAULT) ) {
        t1 = t2;
        if (!warningLogged) {
          data.addToLog(VALUE_WARNING,"This reporting element has not been cleard or initialized. Use seperate element to clear.");
        }
      }
    }
        
    long d = t2-t1;
        
    // The measured elapsed time is used only when the caller gives no second duration.
    if ( duration2 == null ){
      duration2 = d+"";
    }
        
    duration2 = duration2.trim();
    if ( duration2.equals("") ){
      duration2 = d+"";
    }

    try {
      int i = (int)Float.parseFloat(duration1);
      duration1 = i + "";
    } catch (Exception e) {
      data.addToLog(VALUE_ERROR, "duration1 is invalid:" + duration1);
      duration1 = "0";
    }

    try {
      int i = (int)Float.parseFloat(duration2);
      duration2 = i + "";
    } catch (Exception e) {
      data.addToLog(VALUE_ERROR, "duration2 is invalid:" + duration2);
      duration2 = "0";
    }
    data.setSessionData(REPORTING_KEY_TRANSACTION_RPT, name + "^" + resultCode + "^" + duration1 + "^" + duration2);
    data.setSessionData(REPORTING_KEY_TRANSACTION_TIMER,null);
    data.addToLog(VALUE_INFO,"Captured:" + data.getSessionData(REPORTING_KEY_TRANSACTION_RPT));
        
    data.addToLog(REPORTING_KEY_TRANSACTION_RPT,name + "^" + resultCode + "^" + duration1 + "^" + duration2);
        
  }

    
    
  /**
   * Starts a transaction by recording the current time and marking the transaction value DEFAULT.
   * Call it before setTransaction so its elapsed time is measured.
   */
  public static void transaction_Clear( APIBase data ) throws AudiumException {
    data.setSessionData(REPORTING_KEY_TRANSACTION_TIMER, new Long(new Date().getTime()));
    data.setSessionData(REPORTING_KEY_TRANSACTION_RPT, VALUE_DEFAULT);
  }

  /**
   * Case-insensitive membership test of the interpretation in the list. A null list, or a null
   * interpretation with no match, returns false.
   */
  private static boolean includeInterpretation(String interpretation, String[] includeInterpretationList){
    if(includeInterpretationList==null){
      return false;
    }

    for( int i=0; i<includeInterpretationList.length; i++ ){
      if(includeInterpretationList[i].equalsIgnoreCase(interpretation)){
        return true;
      }
    }

    return false;
  }

  /**
   * Same flow as set_callerInputData, plus a max_retry exit that is reported as MaxRetry with mode
   * NA.
   */
  public static void set_callerInputDataWithMaxRetry(VoiceElementData ved, boolean skipInterpretation, String[] includeInterpretationList, String lastExitState) throws Exception {
    String lastElementName = ved.getCurrentElement();
    String interpretation;
    String lastElementNameFixed;
    String inputMode;
 
    
		
    lastElementNameFixed = fixElementName( ved.getCurrentElement() );
    if ( lastExitState.equalsIgnoreCase("max_nomatch") ){
      callerInput(ved, lastElementNameFixed, VALUE_MAX_NO_MATCH, VALUE_NA,ved.getElementData(lastElementName, VALUE_COLLECT_NOMATCH_COUNT),
          ved.getElementData(lastElementName,VALUE_COLLECT_NOINPUT_COUNT));
    } else if ( lastExitState.equalsIgnoreCase("max_noinput") ){
        callerInput(ved, lastElementNameFixed, VALUE_MAX_NO_INPUT, VALUE_NA,ved.getElementData(lastElementName,VALUE_COLLECT_NOMATCH_COUNT),
            ved.getElementData(lastElementName,VALUE_COLLECT_NOINPUT_COUNT));
    }else if (lastExitState.equalsIgnoreCase("max_retry")){
    	  callerInput(ved, lastElementNameFixed,VALUE_MAX_RETRY,VALUE_NA,ved.getElementData(lastElementName,
    			  VALUE_COLLECT_NOMATCH_COUNT), ved.getElementData(lastElementName,VALUE_COLLECT_NOINPUT_COUNT));
    		  }else {

      interpretation = ved.getElementData(lastElementName, "value");
      if (interpretation == null) {
        interpretation = ved.getElementData(lastElementName, "Value");
      }
      inputMode = ved.getElementData(lastElementName, "nbestInputmode1");

      if (inputMode == null) {
        inputMode = ved.getElementData(lastElementName, "inputmode");
      }

      // No input mode reported: a confidence of exactly 1, 100 or 1000 is taken as DTMF input
      if ( inputMode == null){
        try{
          inputMode = ved.getElementData(lastElementName, "confidence");
          if ( inputMode == null){
            inputMode = ved.getElementData(lastElementName, "value_confidence");
          }
          int confidence = (int)Float.parseFloat(inputMode);
          if ( confidence==1 || confidence==100 || confidence==1000){
            inputMode = VALUE_DTMF;
          }				
        }catch(Exception ee){
        }
      }

      if (skipInterpretation && !includeInterpretation(interpretation,includeInterpretationList)) {
        interpretation = "Success";
      }

      callerInput(ved, lastElementNameFixed, interpretation, inputMode,ved.getElementData(lastElementName,VALUE_COLLECT_NOMATCH_COUNT),ved.getElementData(lastElementName, VALUE_COLLECT_NOINPUT_COUNT));
    }	
  }
    
}
