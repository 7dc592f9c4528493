/*
 * Records one caller-input event for reporting, made of an element name, an interpretation, an
 * input mode and no-match and no-input counts, through StdRpt1.callerInput. getSettings defines
 * the Studio settings, and the Mode setting picks one of three paths in doAction: CLEAR calls
 * callerInput_Clear, EXPLICIT takes every value from the settings, and AUTO derives them from the
 * most recent exit state and the element before it in the element history, reading that element's
 * data. In AUTO the interpretation is replaced by "Success" unless exclusion is set to NO or the
 * value appears in IncludeValue. Problems are written to the log and never thrown, and each
 * completed run logs its version and elapsed time.
 */
package com.mirezo.cvpvxml.actionelement.stdrpt1;

import com.audium.server.session.ActionElementData;
import com.audium.server.session.ReadOnlyList;
import com.audium.server.voiceElement.ActionElementBase;
import com.audium.server.voiceElement.Dependency;
import com.audium.server.voiceElement.ElementData;
import com.audium.server.voiceElement.ElementException;
import com.audium.server.voiceElement.ElementInterface;
import com.audium.server.voiceElement.Setting;
import com.audium.server.xml.ActionElementConfig;
import com.mirezo.stdrpt1.StdRpt1;

import java.util.Date;

public class StdRpt_CallerInput extends ActionElementBase implements ElementInterface {
	// User friendly Name of the element
	public String getElementName() {
		// Keeps only the text after the last '.', so
		// "com.mirezo.cvpvxml.actionelement.stdrpt1.StdRpt_CallerInput" yields
		// "StdRpt_CallerInput".
		return(this.getClass().getName().substring(this.getClass().getName().lastIndexOf('.')+1,
												   this.getClass().getName().length()));
	}

	public String getDisplayFolderName() { 
		return "Toolkit/StdRporting"; 
	}

	// Notes about your Element
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		sb.append("Records the interpretation and mode of input from the caller's input.\n");
		sb.append("The previous elements name is used when using auto mode. \n");
		sb.append("In explicit mode all information needs to be supplied.\n");
		sb.append("Use the clear command to reset before every invocation. \n");
		// The version line is appended after the description, followed by the full class name.
		sb.append(Version + "\n");
		sb.append(this.getClass().getName());
		return(sb.toString());
	}

	/********************************************************************************************************/

	// Values
	private final static String VALUE_NA 					= "NA";
	/**
	 * The MaxRetry, MaxNoInput and MaxNoMatch strings serve both as choices of the Type setting
	 * and as the interpretation that gets reported.
	 */
	private final static String VALUE_VALUE 				= "VALUE";
	private final static String VALUE_MAX_RETRY 			= "MaxRetry";
	private final static String VALUE_MAX_NO_INPUT 			= "MaxNoInput";
	private final static String VALUE_MAX_NO_MATCH 			= "MaxNoMatch";
	/**
	 * Element data keys read from the previous element to fill the no-match and no-input counts.
	 */
	private final static String VALUE_COLLECT_NOMATCH_COUNT = "collect_nomatch_count";
	private final static String VALUE_COLLECT_NOINPUT_COUNT = "collect_noinput_count";
	private final static String VALUE_NO 					= "NO";
	private final static String VALUE_YES 					= "YES";

	/********************************************************************************************************/

	// Modes
	private final static String ELEMENT_MODE_AUTO      = "AUTO";
	private final static String ELEMENT_MODE_CLEAR     = "CLEAR";
	private final static String ELEMENT_MODE_EXPLICIT  = "EXPLICIT";
	
	private final static String Version = "1.2"; 

	public Setting[] getSettings() throws ElementException {
		// The array size must match the nine indexes filled below.
		Setting[] settings = new Setting[9];
		Dependency[] dependencies;

		// Algorithm Mode
		settings[0] = new Setting("Mode","Mode","Operational mode for this element.\nCLEAR - Resets this element, \nAUTO - Use previous element info, \nEXPLICIT - User provided",true, true, true, new String[] {ELEMENT_MODE_CLEAR, ELEMENT_MODE_AUTO, ELEMENT_MODE_EXPLICIT});
		settings[0].setDefaultValue(ELEMENT_MODE_AUTO);

		// Name and Type share this one dependency on Mode being EXPLICIT.
		dependencies = new Dependency[]{new Dependency("Mode", ELEMENT_MODE_EXPLICIT, 1)};
		settings[1] = new Setting("Name", "Name","Name of the input element to be captured in the reporting database", true, true, true, 3);
		settings[1].setDependencies(dependencies);
		settings[2] = new Setting("Type", "Type","Interpretation Type.", true, true, true, new String[] {VALUE_VALUE, VALUE_MAX_NO_MATCH, VALUE_MAX_NO_INPUT, VALUE_MAX_RETRY});
		settings[2].setDefaultValue(VALUE_VALUE);
		settings[2].setDependencies(dependencies);

		// If type is value
		dependencies = new Dependency[]{new Dependency("Type", VALUE_VALUE, 1)};
		settings[3] = new Setting("Interpretation", "Interpretation","Interpretation value of this input element to be captured in the reporting database.", true, true, true, 3);
		// An empty default is rejected at run time in EXPLICIT mode when Type is VALUE.
		settings[3].setDefaultValue("");
		settings[3].setDependencies(dependencies);

		// If type is none of the max values
		dependencies = new Dependency[]{new Dependency("Type", VALUE_MAX_NO_INPUT, 0)};
		// Further conditions are chained onto the first Dependency, so InputMode depends on all
		// three Type comparisons.
		dependencies[0].and("Type", VALUE_MAX_NO_MATCH, 0);
		dependencies[0].and("Type", VALUE_MAX_RETRY, 0);
		settings[4] = new Setting("InputMode", "InputMode","Input mode that resulted in this interpretation to be be captured in the reporting database.", true, true, true, 3);
		settings[4].setDependencies(dependencies);

		dependencies = new Dependency[]{new Dependency("Mode", ELEMENT_MODE_EXPLICIT, 1)};
		settings[5] = new Setting("nmCount", "nmCount","No match count for this interpretation to be be captured in the reporting database.", true, true, true, 3);
		settings[5].setDependencies(dependencies);
		settings[6] = new Setting("niCount", "niCount","No input count for this interpretation to be be captured in the reporting database.", true, true, true, 3);
		settings[6].setDependencies(dependencies);

		// If auto mode
		dependencies = new Dependency[]{new Dependency("Mode", ELEMENT_MODE_AUTO, 1)};
		settings[7] = new Setting("ExcludeInterpretations", "ExcludeInterpretations","If YES, skip the interpretation value from being captured into the reporting database.", true, true, true, new String[] {VALUE_YES, VALUE_NO});
		// With the default YES, AUTO mode reports "Success" in place of any interpretation not
		// listed in IncludeValue.
		settings[7].setDefaultValue(VALUE_YES);
		settings[7].setDependencies(dependencies);

		// If set exclude interpretation as yes.
		dependencies = new Dependency[]{new Dependency("ExcludeInterpretations", VALUE_YES, 1)};
		// doAction reads this setting with getSettingValues, so it can hold several values.
		settings[8] = new Setting("IncludeValue", "IncludeValue","List of interpretation values to include after setting exclude intepreation to yes.", true, false, true, 3);
		settings[8].setDependencies(dependencies); 
		return settings;
	}

	public ElementData[] getElementData() throws ElementException {
		// No element data is declared by this element.
		return null;
	}

	public void doAction(String actionName, ActionElementData actionElementData)
			throws ElementException {
		Date now = new Date();
		long start = now.getTime();
		try	{            
			actionElementData.addToLog("DEBUG", "Version=" + Version);

			ActionElementConfig config;
			config = actionElementData.getActionElementConfig(); 

			// Starts true, so in AUTO mode only an explicit NO turns skipping off; EXPLICIT mode
			// never reads this flag.
			boolean skipInterpretation = true;
			String inputElementName = "";
			String interpretation = "";
			String inputMode = "NA";
			String mode = "";
			String skipInterpretationStr = "";
			String type = "";
			// These "0" defaults survive only in CLEAR mode or on unknown modes; the EXPLICIT and
			// AUTO paths overwrite them.
			String nmCount = "0";
			String niCount = "0";
			String[] includeInterpretationValues = null;

			mode = config.getSettingValue("Mode", actionElementData);
			// A missing Mode becomes "", which matches no branch below and ends in the "Unknown
			// element mode" log.
			mode = mode==null?"":mode.trim();

			// Let's get the settings from the user in the GUI.
			if (mode.equals(ELEMENT_MODE_AUTO)) {
				skipInterpretationStr = config.getSettingValue("ExcludeInterpretations", actionElementData);
				skipInterpretationStr = skipInterpretationStr==null?"":skipInterpretationStr.trim();
				// ExcludeInterpretations is compared ignoring case. A value that is neither YES
				// nor NO, such as a blank one, leaves skipping on with no include list, so every
				// interpretation becomes "Success".
				if (skipInterpretationStr.equalsIgnoreCase(VALUE_NO)) {
					skipInterpretation = false;
				} 
				if (skipInterpretationStr.equalsIgnoreCase(VALUE_YES)) {
					includeInterpretationValues = config.getSettingValues("IncludeValue", actionElementData);
				} 
			}  

			if (mode.equals(ELEMENT_MODE_EXPLICIT)) {
				// Values are read raw here and trimmed only after the type override below.
				nmCount = config.getSettingValue("nmCount", actionElementData);
				niCount = config.getSettingValue("niCount", actionElementData);
				inputElementName = config.getSettingValue("Name", actionElementData);
				interpretation = config.getSettingValue("Interpretation", actionElementData);
				inputMode = config.getSettingValue("InputMode", actionElementData);
				type = config.getSettingValue("Type", actionElementData);

				type = type==null?"":type.trim();
				inputElementName = inputElementName==null?"":inputElementName.trim();
				interpretation = interpretation==null?"":interpretation.trim();

				// Get the interpetation value based on type.
				if (!type.equalsIgnoreCase(VALUE_VALUE)) {
					interpretation = type;
					inputMode = VALUE_NA;
				}
				inputMode = inputMode==null?"":inputMode.trim();
				// A missing count becomes "" here, not "0".
				nmCount = nmCount==null?"":nmCount.trim();
				niCount = niCount==null?"":niCount.trim();
			} 

			// Sanity checks.
			if (mode.equals(ELEMENT_MODE_EXPLICIT) && inputElementName.equals("")) {
				actionElementData.addToLog("ERROR", "In Explicit mode need to provide a value for element name.");
				return;
			} 
			if (mode.equals(ELEMENT_MODE_EXPLICIT) && interpretation.equals("")) {
				actionElementData.addToLog("ERROR", "In Explicit mode need to provide a value for interpretation.");
				return;
			} 

			if (mode.equals(ELEMENT_MODE_EXPLICIT) && inputMode.equals("")) {
				actionElementData.addToLog("ERROR", "In Explicit mode need to provide a value for input mode.");
				return;
			} 

			if (mode.equals(ELEMENT_MODE_CLEAR)) {
				StdRpt1.callerInput_Clear(actionElementData);
			} else if (mode.equals(ELEMENT_MODE_EXPLICIT)) {
				StdRpt1.callerInput(actionElementData,inputElementName,interpretation,inputMode,nmCount,niCount);
			} else if (mode.equals(ELEMENT_MODE_AUTO)) {

				ReadOnlyList exitStateHistory = actionElementData.getExitStateHistory();
				String lastExitState = exitStateHistory.lastElement();

				ReadOnlyList elementHistory = actionElementData.getElementHistory();
				// Takes the entry one before the most recent. For a history of three names this is
				// index 1.
				String lastElementName = elementHistory.get(elementHistory.size()-2);

				if (lastElementName == null || lastElementName.equals("")) {
					actionElementData.addToLog("ERROR", "Last element not found.");                     
				} else {
					// The fixed name is reported; element data is read with the original name.
					String lastElementNameFixed = StdRpt1.fixElementName(lastElementName);
					if (lastExitState == null || lastExitState.equals("")) {
						actionElementData.addToLog("ERROR", "Last Exist state is null or empty. Check the placement of element.");  
					} else { 

						// If their last exit state is max_nomatch
						if (lastExitState.equalsIgnoreCase("max_nomatch")) {
							interpretation = VALUE_MAX_NO_MATCH;
							inputMode = VALUE_NA;
							nmCount = actionElementData.getElementData(lastElementName,VALUE_COLLECT_NOMATCH_COUNT);
							niCount = actionElementData.getElementData(lastElementName,VALUE_COLLECT_NOINPUT_COUNT);
							StdRpt1.callerInput(actionElementData,lastElementNameFixed,interpretation,inputMode,nmCount,niCount);
						} else if (lastExitState.equalsIgnoreCase("max_noinput")) {
							interpretation = VALUE_MAX_NO_INPUT;
							inputMode = VALUE_NA;
							nmCount = actionElementData.getElementData(lastElementName,VALUE_COLLECT_NOMATCH_COUNT);
							niCount = actionElementData.getElementData(lastElementName,VALUE_COLLECT_NOINPUT_COUNT);
							StdRpt1.callerInput(actionElementData,lastElementNameFixed,interpretation,inputMode,nmCount,niCount);
						} else {

							// The lower-case "value" key is tried first, and the capitalized key
							// only when it is absent.
							interpretation = actionElementData.getElementData(lastElementName,"value");
							if (interpretation == null) {
								interpretation = actionElementData.getElementData(lastElementName,"Value"); // Fall back to the capitalized key
							}

							// Try the known input mode keys, then guess dtmf from the confidence value.
							inputMode = actionElementData.getElementData(lastElementName,"nbestInputmode1");
							if (inputMode == null) {
								inputMode = actionElementData.getElementData(lastElementName,"inputmode");
							}
							if (inputMode == null) {
								try {
									inputMode = actionElementData.getElementData(lastElementName,"confidence");
									// "1.0" truncates to 1 and becomes dtmf, while "0.85"
									// truncates to 0 and the raw confidence string is passed on as
									// the input mode, which callerInput reports as NA. A missing or non-numeric confidence throws,
									// the exception is ignored, and input mode stays that raw
									// value or null.
									int confidence = (int)Float.parseFloat(inputMode);
									// After truncation the values 1, 100 and 1000 all count as
									// dtmf, so "100.0" gives 100 and becomes "dtmf".
									if (confidence == 1 || confidence == 100 || confidence == 1000) {
										inputMode = "dtmf";
									}
								} catch (Exception e) {

								}
							} 

							// The include list is matched ignoring case. With IncludeValue holding
							// "yes", an interpretation "YES" is kept while "transfer" becomes
							// "Success". A null interpretation matches no entry, so it also
							// becomes "Success" when skipping is on.
							if (skipInterpretation && !includeInterpretation(interpretation,includeInterpretationValues)) {
								interpretation = "Success";
							}
							// Counts are passed as read from element data and may be null when the
							// previous element did not set them.
							nmCount = actionElementData.getElementData(lastElementName,VALUE_COLLECT_NOMATCH_COUNT);
							niCount = actionElementData.getElementData(lastElementName,VALUE_COLLECT_NOINPUT_COUNT);
							StdRpt1.callerInput(actionElementData,lastElementNameFixed,interpretation,inputMode,nmCount,niCount);
						}
					}
				}
			} else {
				actionElementData.addToLog("ERROR", "Unknown element mode specified.");                     
			}
			// Reached only when no sanity check returned early; the early returns log no elapsed
			// time.
			now = new Date();
			long end = now.getTime();
			actionElementData.addToLog("DEBUG", "Time=" + (end-start) + "ms");
		} catch (Exception ex)	{
			actionElementData.addToLog("ERROR", "Exception='" + ex.toString() + "'");
			now = new Date();
			long end = now.getTime();
			actionElementData.addToLog("ERROR", "Time=" + (end-start) + "ms");
		} catch (Error er){
			actionElementData.addToLog("ERROR", "Error='" + er.toString() + "'");
			now = new Date();
			long end = now.getTime();
			actionElementData.addToLog("ERROR", "Time=" + (end-start) + "ms");
		}
	}

	/**
	 * Returns false for a null list, so that with no IncludeValue every interpretation is
	 * replaced. Otherwise it returns true on the first entry equal to the value ignoring case.
	 */
	boolean includeInterpretation(String interpretationValue, String[] list) {
		if (list == null) {
			return false;
		} 

		for (int i=0;i<list.length;i++) {
			if (list[i].equalsIgnoreCase(interpretationValue)) {
				return true;
			}
		}
		return false;
	}
}
