/*
 * Form voice element that wraps the inherited form with std reporting capture. getSettings appends
 * three settings after the inherited ones: EnableReporting, ExcludeInterpretations, which depends
 * on reporting being YES, and IncludeValue, which depends on exclusion being YES. addXmlBody reads
 * EnableReporting and clears caller input while a scratch-data flag is absent. It then renders the
 * form through the superclass and, for a non-null result, hands the interpretation options and
 * that result to StdRpt1.set_callerInputData.
 */
package com.mirezo.cvpvxml.voiceelement.stdrpt1;

import com.audium.core.vfc.VException;
import com.audium.core.vfc.util.VMain;
import com.audium.server.session.VoiceElementData;
import com.audium.server.voiceElement.Dependency;
import com.audium.server.voiceElement.ElementException;
import com.audium.server.voiceElement.Setting;
import com.audium.server.voiceElement.form.MFoundationForm;
import com.audium.server.xml.VoiceElementConfig;
import com.mirezo.stdrpt1.StdRpt1;

import java.util.Hashtable;

public class StdRpt_Form extends MFoundationForm {
	private static final String INITIAL = "Initial";
	/**
	 * Scratch-data key marking that caller input was already cleared; only its presence is tested,
	 * and the stored value is never read.
	 */
	private static final String INITIAL_FLAG = "__22_InitalFlag";
	private static final String Version = "1.6";
	private static final String VALUE_NO = "NO";
	private static final String VALUE_YES = "YES";

	public String getElementName() {
		// The element name is the simple class name, so
		// "com.mirezo.cvpvxml.voiceelement.stdrpt1.StdRpt_Form" becomes "StdRpt_Form".
		return this.getClass().getName().substring(	this.getClass().getName().lastIndexOf('.') + 1,	this.getClass().getName().length() );
	}

	public String getDisplayFolderName() {
		return "Toolkit/StdRporting";
	}

	public String getDescription() {
		return super.getDescription() + "\n\n" + 
			"Extends com.audium.server.voiceElement.form.MFoundationForm\n" + 
			"by adding std reporting data capture. Must exclude interpretation\n" + 
			"values from ID and date types of input. Use StdRpt_CallerInput element\n" + 
			"when dialog state spans multiple forms, and set EnableReporting to NO.\n" +			
			Version + "\n"+
			this.getClass().getName() ;
	}

	public Setting[] getSettings() throws ElementException {
		Setting[] inherited = super.getSettings();

		int len = inherited.length;
		// The loop copies the inherited settings in order, so the new settings take indices len,
		// len+1 and len+2.
		Setting[] settings = new Setting[len + 3];
		for ( int i = 0; i < len; i++ ) {
			settings[i] = inherited[i];
		}	

		// setting to disable reporting ...
		settings[len] = new Setting( "EnableReporting", "EnableReporting",
				"If YES reporting is enabled else no reporting is enabled.", true, true, false, new String[]{VALUE_YES,VALUE_NO});
		// set default
		settings[len].setDefaultValue( VALUE_YES );
				
		// Settings for interpretation processing ...
		Dependency[] ExcludeInterpretationsValueDeps = new Dependency[1];
		// Ties ExcludeInterpretations to EnableReporting having the value YES.
		ExcludeInterpretationsValueDeps[0] = new Dependency("EnableReporting", VALUE_YES,
				1);
		
		settings[len+1] = new Setting("ExcludeInterpretations", "ExcludeInterpretations",
				"If YES, skip the interpretation value from being captured into the reporting database.", true, true, false, new String[]{VALUE_YES,VALUE_NO});
		settings[len+1].setDefaultValue( VALUE_YES );
		settings[len+1].setDependencies(ExcludeInterpretationsValueDeps);
		
		Dependency[] IncludeValuesDeps = new Dependency[1];
		// Ties IncludeValue to ExcludeInterpretations having the value YES, which chains it under
		// EnableReporting.
		IncludeValuesDeps[0] = new Dependency("ExcludeInterpretations",VALUE_YES, 1);
		settings[len+2] = new Setting("IncludeValue", "IncludeValue", "List of interpretation values to include after setting exclude intepreation to yes.", true,false, true,
				3);
		settings[len+2].setDependencies(IncludeValuesDeps);
		return settings;
	}
	
	/**
	 *  Runs the form and, unless reporting is disabled, captures the
	 *  caller input data for std reporting.
	 */
	public String addXmlBody(VMain vm, Hashtable params, VoiceElementData ved) throws VException, ElementException {

		String init=null;
		
		// Reporting stays on unless the setting is NO after trimming, case-insensitive (" no "
		// disables it); a failed read leaves it on.
		boolean enableReporting = true;
		try {
			VoiceElementConfig config = ved.getVoiceElementConfig();
			String s = config.getSettingValue("EnableReporting",ved);
			s = (s==null)?"":s.trim();
			if ( s.equalsIgnoreCase(VALUE_NO)) {
				enableReporting = false;
			}
		} catch (Exception ex ){
			ved.addToLog("ERROR","Exception getting EnableReporting setting. e=" + ex.toString());
		}
		
		try {
			if (enableReporting) {
				// The first call sets the flag and clears caller input, and later calls that find
				// the flag skip the clear; with reporting off, the flag is never set.
				init = (String)ved.getScratchData(INITIAL_FLAG);
				if( init == null ){
					ved.setScratchData(INITIAL_FLAG, INITIAL);
					// clear ...
					StdRpt1.callerInput_Clear(ved);
				}
			}
		}catch(Exception ex){
			ved.addToLog("ERROR","Exception=" + ex.toString());
		}
		
		// Both earlier blocks catch their own exceptions, so the form is rendered even when
		// reading settings or clearing fails.
		String retval = super.addXmlBody(vm, params, ved);

		if ( retval != null  ) {
			if (enableReporting) {
				try {
					String[] interpretationValuesIncluded=null;
		
					// Only NO turns stripping off, and IncludeValue is read only for YES; any
					// other value, such as empty, strips with a null include list.
					boolean stripInterpretation = true; // default this ...
					VoiceElementConfig config = ved.getVoiceElementConfig();
					String s = config.getSettingValue("ExcludeInterpretations",ved);
					s = (s==null)?"":s.trim();
					if ( s.equalsIgnoreCase(VALUE_NO)){
						stripInterpretation = false;
					}
					if ( s.equalsIgnoreCase(VALUE_YES)){
						interpretationValuesIncluded = config.getSettingValues("IncludeValue", ved);
					}
				
					// process all input value data ...
					StdRpt1.set_callerInputData(ved, stripInterpretation, interpretationValuesIncluded, retval);
					
				}catch(Exception ex){
					ved.addToLog("ERROR","Exception=" + ex.toString());
				}
			}else {
				try {
					// With reporting off, each non-null result logs this line and captures
					// nothing.
					ved.addToLog("INFO","Setting EnableReporting=NO");
				}catch(Exception ex){
					ved.addToLog("ERROR","Exception=" + ex.toString());
				}
			}
		}
		return retval;
	}	
}
