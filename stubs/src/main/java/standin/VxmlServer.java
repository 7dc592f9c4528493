/*
 * Stand-in for the application server (not the server itself): it plays the server's part for the
 * toolkit's classes. For each application file it starts the application once, then runs each call
 * the file lists: the start-of-call class, each element in turn, the end-of-call class. No call-flow
 * branching, no substitutions, no VoiceXML.
 *
 * Application file:
 * <application name="SampleApp" startClass="..." callStartClass="..." callEndClass="..." defaultAudioPath="...">
 *   <call howCallEnded="hangup">
 *     <session name="ANI" value="5551234"/>
 *     <element name="Menu_01" class="...">
 *       <setting name="key1" value="..."/>       (repeat a name for a repeatable setting)
 *       <result name="exit_state" value="done"/> (a voice element's caller result)
 *     </element>
 *   </call>
 * </application>
 */
package standin;

import com.audium.core.vfc.util.VMain;
import com.audium.server.global.ApplicationAPI;
import com.audium.server.global.ApplicationStartAPI;
import com.audium.server.proxy.EndCallInterface;
import com.audium.server.proxy.StartApplicationInterface;
import com.audium.server.proxy.StartCallInterface;
import com.audium.server.session.ActionElementData;
import com.audium.server.session.CallEndAPI;
import com.audium.server.session.CallStartAPI;
import com.audium.server.session.DecisionElementData;
import com.audium.server.session.ElementAPI;
import com.audium.server.session.VoiceElementData;
import com.audium.server.voiceElement.ActionElementBase;
import com.audium.server.voiceElement.DecisionElementBase;
import com.audium.server.voiceElement.ElementInterface;
import com.audium.server.voiceElement.Setting;
import com.audium.server.voiceElement.form.MFoundationForm;
import com.audium.server.xml.ActionElementConfig;
import com.audium.server.xml.DecisionElementConfig;
import com.audium.server.xml.VoiceElementConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VxmlServer {

	public static void main(String[] args) throws Exception {
		for (String file : args) {
			runApplication(new File(file));
		}
	}

	static void runApplication(File file) throws Exception {
		Element app = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		System.out.println("== application " + app.getAttribute("name"));
		ApplicationStartAPI api = startApplication(app.getAttribute("name"), app.getAttribute("startClass"));
		api.setDefaultAudioPath(app.getAttribute("defaultAudioPath"));
		int n = 0;
		for (Element c : children(app, "call")) {
			System.out.println("== call " + (++n));
			HashMap<String, Object> incoming = new HashMap<String, Object>();
			for (Element s : children(c, "session")) {
				incoming.put(s.getAttribute("name"), s.getAttribute("value"));
			}
			CallStartAPI call = startCall(api, app.getAttribute("callStartClass"), incoming);
			for (Element e : children(c, "element")) {
				HashMap<String, String[]> settings = new HashMap<String, String[]>();
				for (Element s : children(e, "setting")) {
					String[] values = settings.get(s.getAttribute("name"));
					values = values == null ? new String[1] : Arrays.copyOf(values, values.length + 1);
					values[values.length - 1] = s.getAttribute("value");
					settings.put(s.getAttribute("name"), values);
				}
				Hashtable<String, String> result = new Hashtable<String, String>();
				for (Element r : children(e, "result")) {
					result.put(r.getAttribute("name"), r.getAttribute("value"));
				}
				runElement(call, e.getAttribute("name"), e.getAttribute("class"), settings, result);
			}
			if (call.getVoiceBrowser() != null) {
				System.out.println("voice browser: " + call.getVoiceBrowser());
			}
			endCall(call, app.getAttribute("callEndClass"), c.getAttribute("howCallEnded"));
			System.out.println("session data: " + call.getAllSessionData());
		}
	}

	/** Makes the application and calls its start-of-application class once (none when className is empty). */
	public static ApplicationStartAPI startApplication(String name, String className) throws Exception {
		ApplicationStartAPI api = new ApplicationStartAPI(name);
		if (!className.isEmpty()) {
			((StartApplicationInterface) Class.forName(className).newInstance()).onStartApplication(api);
		}
		return api;
	}

	/** A new call with its incoming session data, started by the start-of-call class (none when empty). */
	public static CallStartAPI startCall(ApplicationAPI app, String className, HashMap<String, Object> incoming)
			throws Exception {
		CallStartAPI call = new CallStartAPI(app, incoming);
		if (!className.isEmpty()) {
			((StartCallInterface) Class.forName(className).newInstance()).onStartCall(call);
		}
		return call;
	}

	/**
	 * Runs one element of the call with the given settings, the defaults filled in for those left
	 * out; a voice element gets the caller's result on its second pass. Returns the element's data;
	 * its exit state is the last in the call's exit-state history.
	 */
	public static ElementAPI runElement(CallStartAPI call, String name, String className, HashMap<String, String[]> settings,
			Hashtable<String, String> result) throws Exception {
		ElementInterface element = (ElementInterface) Class.forName(className).newInstance();
		HashMap<String, String[]> all = new HashMap<String, String[]>(settings);
		for (Setting s : element.getSettings()) {
			if (s.getDefaultValue() != null && !all.containsKey(s.getName())) {
				all.put(s.getName(), new String[] { s.getDefaultValue() });
			}
		}
		ElementAPI data;
		String exitState;
		if (element instanceof DecisionElementBase) {
			DecisionElementData d = new DecisionElementData(call, name, new DecisionElementConfig(all));
			data = d;
			exitState = ((DecisionElementBase) element).doDecision(name, d);
		} else if (element instanceof ActionElementBase) {
			ActionElementData a = new ActionElementData(call, name, new ActionElementConfig(all));
			data = a;
			((ActionElementBase) element).doAction(name, a);
			exitState = "done";
		} else {
			MFoundationForm form = (MFoundationForm) element;
			VoiceElementData v = new VoiceElementData(call, name, new VoiceElementConfig(all));
			data = v;
			exitState = form.addXmlBody(new VMain(), new Hashtable<String, String>(), v);
			if (exitState == null) {
				exitState = form.addXmlBody(new VMain(), result, v);
			}
		}
		data.setExitState(exitState);
		System.out.println("-> " + name + " exits " + exitState + ", element data " + data.getAllElementData());
		return data;
	}

	/** Ends the call through the end-of-call class (none when empty); howCallEnded is "hangup" or "app_session_complete". */
	public static void endCall(CallStartAPI call, String className, String howCallEnded) throws Exception {
		if (!className.isEmpty()) {
			((EndCallInterface) Class.forName(className).newInstance()).onEndCall(new CallEndAPI(call, howCallEnded));
		}
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> found = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				found.add((Element) n);
			}
		}
		return found;
	}
}
