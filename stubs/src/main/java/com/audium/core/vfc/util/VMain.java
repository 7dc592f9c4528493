/* Stand-in for the application server's API, so that the toolkit builds and runs without the server. */
package com.audium.core.vfc.util;

/** The VoiceXML page a voice element adds to; this stand-in renders no VoiceXML. */
public class VMain {
}
