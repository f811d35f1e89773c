package com.telnevex.lib.mixer;

import com.telnevex.logger.SipLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.BooleanControl;
import javaport.sound.sampled.Control;
import javaport.sound.sampled.FloatControl;
import javaport.sound.sampled.Line;
import javaport.sound.sampled.LineUnavailableException;
import javaport.sound.sampled.Mixer;
import javaport.sound.sampled.Port;
import javaport.sound.sampled.SourceDataLine;
import javaport.sound.sampled.TargetDataLine;

/**
 * This provides methods for the Audio mixer inidiation and control settings.
 *
 */
public class AudioControl {
	/**
	 * Constructor.
	 */
	public AudioControl() {
		// This runs before the name map is built and before any subclass fields are initialized.
		// An override must not depend on subclass state. In this class it does nothing, so both
		// default mixer fields stay null.
		this.discoverDefaultMixer();

		// Keys are normalized port mixer names and values are normalized line mixer names. Both
		// lookup methods below return null for a port mixer with no entry.
		this.namemap = new TreeMap<String,String>();

		// match with soruceport and targetport
		TreeSet<String> portmixerset = new TreeSet<String>();
		TreeSet<String> mixerset = new TreeSet<String>();
		for(Mixer mixer : this.getSourceDLPortMixers())
			portmixerset.add(getNormalizedMixerName(mixer.getMixerInfo().getName()));
		for(Mixer mixer : this.getTargetDLPortMixers())
			portmixerset.add(getNormalizedMixerName(mixer.getMixerInfo().getName()));
		for(Mixer mixer : this.getSourceDLMixers())
			mixerset.add(getNormalizedMixerName(mixer.getMixerInfo().getName()));
		for(Mixer mixer : this.getTargetDLMixers())
			mixerset.add(getNormalizedMixerName(mixer.getMixerInfo().getName()));

		// Builds the port-to-line name map. An exact normalized match maps a name to itself.
		// Otherwise, every port name that is a prefix of the line mixer name is mapped to it. The
		// set is iterated in sorted order, so when several line mixers share a port prefix, the
		// last one in that order wins.
		for(String mixer : mixerset)
		{
			if (portmixerset.contains(mixer))
			{
				namemap.put(mixer, mixer);
			}
			else
			{
				for(String pmixer : portmixerset)
					if (mixer.startsWith(pmixer))
					{
						namemap.put(pmixer, mixer);
					}
			}
		}

		// Building an instance changes the system mixer. Every port speaker and microphone below
		// half volume is raised to half and unmuted.
		this.setMinLevel(0.5f);
	}


	/**
	 * name mapping between PortMixer and LineMixer
	 */
	private TreeMap<String,String> namemap = null;


	/**
	 * system default source data line(speaker) mixer of the system.
	 */
	protected Mixer.Info sourceDLMixer = null;

	/**
	 * system default target data line(microphone) mixer of the system.
	 */
	protected Mixer.Info targetDLMixer = null;

	/**
	 * Discover and initiate the mixer related resources.
	 */
	public void discoverDefaultMixer() {}

	/**
	 * Report the mixer devices information to logger.
	 */
	public void reportAudioDevices()
	{
		SipLogger.debug("reportAudioDevices()");

		Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();

		// Guards against a null mixer array. The later loops through the getters rely on each
		// mixer having an info object.
		if (mixerInfos != null)
		{
			for (int i = 0; i < mixerInfos.length; i++)
			{
				SipLogger.debug("All Mixer : " + mixerInfos[i].getName());
			}
		}

		SipLogger.debug("-------------------------");

		for(Mixer mixer : this.getPortMixers())
			SipLogger.debug("Port Mixer : " + mixer.getMixerInfo().getName());
		for(Mixer mixer : this.getSourceDLPortMixers())
			SipLogger.debug("Source Port Mixer : " + mixer.getMixerInfo().getName());
		for(Mixer mixer : this.getTargetDLPortMixers())
			SipLogger.debug("Target Port Mixer : " + mixer.getMixerInfo().getName());
		for(Mixer mixer : this.getSourceDLMixers())
			SipLogger.debug("Source DL Mixer : " + mixer.getMixerInfo().getName());
		for(Mixer mixer : this.getTargetDLMixers())
			SipLogger.debug("Target DL Mixer : " + mixer.getMixerInfo().getName());

		SipLogger.debug("-------------------------");

		if (this.sourceDLMixer != null)
        	SipLogger.debug("Default Speaker Mixer : " + this.sourceDLMixer.getName());
        if (this.targetDLMixer != null)
        	SipLogger.debug("Default Microphone Mixer : " + this.targetDLMixer.getName());
	}

	/**
	 * Report the mixer devices information to logger and return the information to the calling method.
	 */
	public String reportAudioDevicesToString()
	{
		SipLogger.debug("reportAudioDevicesToString()");

		String str = "";

		Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();

		if (mixerInfos != null)
		{
			for (int i = 0; i < mixerInfos.length; i++)
			{
				str += "All Mixer : " + mixerInfos[i].getName() + "\n";
			}
		}

		str += "-------------------------\n";

		for(Mixer mixer : this.getPortMixers())
		{
			str += "Port Mixer : " + mixer.getMixerInfo().getName() + "\n";
		}
		for(Mixer mixer : this.getSourceDLPortMixers())
			str += "Source Port Mixer : " + mixer.getMixerInfo().getName() + "\n";
		for(Mixer mixer : this.getTargetDLPortMixers())
			str += "Target Port Mixer : " + mixer.getMixerInfo().getName() + "\n";

		str += "-------------------------\n";

		for(Mixer mixer : this.getSourceDLMixers())
			str += "Source DL Mixer : " + mixer.getMixerInfo().getName() + "\n";
		for(Mixer mixer : this.getTargetDLMixers())
			str += "Target DL Mixer : " + mixer.getMixerInfo().getName() + "\n";

		str += "-------------------------\n";

		if (this.sourceDLMixer != null)
	    	str += "Default Speaker Mixer : " + this.sourceDLMixer.getName() + "\n";
	    if (this.targetDLMixer != null)
	    	str += "Default Microphone Mixer : " + this.targetDLMixer.getName() + "\n\n";

		 // An AudioProperties with no mixer or line set falls through to the "Default" lines
		 // below.
		 AudioProperties audioProperties = getDefaultAudioProperties();

		 if (audioProperties != null && audioProperties.getSpeakerMixer() != null)
			 str += "Selected Speaker Mixer : " + audioProperties.getSpeakerMixer().getMixerInfo().getName() + "\n";
		 else
			 str += "Selected Speaker Mixer : Default Speaker\n";

		 if (audioProperties != null && audioProperties.getMicrophoneMixer() != null)
			 str += "Selected Microphone Mixer : " + audioProperties.getMicrophoneMixer().getMixerInfo().getName() + "\n";
		 else
			 str += "Selected Speaker Mixer : Default Microphone\n";

		 if (audioProperties != null && audioProperties.getMicrophoneLine() != null)
			 str += "Selected Microphone Mixer : " + audioProperties.getMicrophoneLine().getLineInfo().toString() + "\n";
		 else
			 str += "Selected Speaker Mixer : Default Microphoneline\n";

		return str;
	}

	/**
	 * Provide the AudioProperties of the system with the microphone and speaker together.
	 * @return Returns the audio properties of the system.
	 */
	public AudioProperties getDefaultAudioProperties()
	{
		AudioProperties properties = null;

		SipLogger.debug("getDefaultAudioProperties()");

		// Returns null when no mixer exposes a port. Otherwise it returns properties with no mixer
		// or line set, which callers treat as the system defaults.
		if (!hasPortMixer())
		{
			SipLogger.debug("No PortMixer!");
		}
		else
		{
			// This logs the full device list on every call, including calls made from
			// reportAudioDevicesToString.
			this.reportAudioDevices();
			properties = new AudioProperties(null, null, null);
		}
		return properties;
	}

	/**
	 * Provide the boolean status if the port mixer exists or not.
	 * @return Returns the boolean status if the port mixer exists or not.
	 */
	public static boolean hasPortMixer() {
		// Stops at the first mixer that exposes a port line, in either direction.
		boolean found = false;
		Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
		for (int i = 0; i < mixerInfos.length; i++)
		{
			Mixer mixer = AudioSystem.getMixer(mixerInfos[i]);
			if (arePortsSupported(mixer))
			{
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Provide the source line of the Audio Mixer for the provided Audio File format.
	 * @param m source mixer.
	 * @param a audio format.
	 * @return Returns the source line of the Audio Mixer for the provided Audio File format.
	 */
	public static SourceDataLine getSourceDataLine(Mixer m, AudioFormat a) throws LineUnavailableException
	{
		SourceDataLine line;

		Line.Info[] infos = m.getSourceLineInfo();

		// Tries the given mixer first and returns the first line reported as not open. A
		// LineUnavailableException from AudioSystem propagates to the caller.
		for (int i = 0; i < infos.length; i++)
        {
        	// Lines are recognized by the simple class name, ignoring case, not by class identity.
        	if (infos[i].getLineClass().getSimpleName().equalsIgnoreCase("SourceDataLine"))
        	{
        		SipLogger.debug("getSourceDataLine using Mixer : " + m.getMixerInfo().getName());
        		line = AudioSystem.getSourceDataLine(a, m.getMixerInfo());
        		if (!line.isOpen()) {
        			return line;
        		}
        	}
        }

        // Falls back to every system mixer whose normalized name contains, or is contained in, the
        // given mixer's name. The given mixer itself matches again here. Returns null when every
        // candidate line is open or none exists.
        Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
		for (int i = 0; i < mixerInfos.length; i++)
		{
			if (matchMixer(m.getMixerInfo(), mixerInfos[i]))
			{
				Mixer mixer = AudioSystem.getMixer(mixerInfos[i]);

				Line.Info[] infos1 = mixer.getSourceLineInfo();

	            for (int j = 0; j < infos1.length; j++)
	            {
	            	if (infos1[j].getLineClass().getSimpleName().equalsIgnoreCase("SourceDataLine"))
	            	{
	            		SipLogger.debug("getSourceDataLine using Mixer : " + mixer.getMixerInfo().getName());
	            		line = AudioSystem.getSourceDataLine(a, mixer.getMixerInfo());
	            		if (!line.isOpen()) {
	            			return line;
	            		}
	            	}
	            }
			}
		}

        return null;
	}

	/**
	 * Returns the boolean status if the provided Mixer has Source Data Line Mixer or not.
	 * @param m Mixer
	 * @return Returns the boolean status if the provided Mixer has Source Data Line Mixer or not.
	 */
	public boolean hasSourceDataLineMixer(Mixer m)
	{
		boolean found = false;
		Line.Info[] infos = m.getSourceLineInfo();

		for (int i = 0; i < infos.length; i++)
        {
        	// A port mixer counts as having playback lines if it offers them itself, or if any
        	// mixer with a matching name does. The final return is reached only when neither is
        	// true.
        	if (infos[i].getLineClass().getSimpleName().equalsIgnoreCase("SourceDataLine"))
        		return true;
        }

        Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
		for (int i = 0; i < mixerInfos.length; i++)
		{
			if (matchMixer(m.getMixerInfo(), mixerInfos[i]))
			{
				Mixer mixer = AudioSystem.getMixer(mixerInfos[i]);

				Line.Info[] infos1 = mixer.getSourceLineInfo();

	            for (int j = 0; j < infos1.length; j++)
	            {
	            	if (infos1[j].getLineClass().getSimpleName().equalsIgnoreCase("SourceDataLine"))
	            		return true;
	            }
			}
		}

        return found;
	}

	/**
	 * Provide the Target Data Line of the Audio Mixer for the provided Audio File format.
	 * @param m Mixer
	 * @param a Audio File Format
	 * @return Returns the Target Data Line of the Audio Mixer for the provided Audio File format.
	 */
	public static TargetDataLine getTargetDataLine(Mixer m, AudioFormat a) throws LineUnavailableException
	{
		TargetDataLine line;

		Line.Info[] infos = m.getTargetLineInfo();

		// Same two-stage search as getSourceDataLine, but for capture lines.
		for (int i = 0; i < infos.length; i++)
        {
        	if (infos[i].getLineClass().getSimpleName().equalsIgnoreCase("TargetDataLine"))
        	{
        		SipLogger.debug("getTargetDataLine using Mixer : " + m.getMixerInfo().getName());
        		line = AudioSystem.getTargetDataLine(a, m.getMixerInfo());
        		if (!line.isOpen()) {
        			return line;
        		}
        	}
        }

		Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
		for (int i = 0; i < mixerInfos.length; i++)
		{
			if (matchMixer(m.getMixerInfo(), mixerInfos[i]))
			{
				Mixer mixer = AudioSystem.getMixer(mixerInfos[i]);

				Line.Info[] infos1 = mixer.getTargetLineInfo();

	            for (int j = 0; j < infos1.length; j++)
	            {
	            	if (infos1[j].getLineClass().getSimpleName().equalsIgnoreCase("TargetDataLine"))
	            	{
	            		SipLogger.debug("getTargetDataLine using Mixer : " + mixer.getMixerInfo().getName());
	            		line = AudioSystem.getTargetDataLine(a, mixer.getMixerInfo());
	            		if (!line.isOpen()) {
	            			return line;
	            		}
	            	}
	            }
			}
		}

        return null;
	}

	/**
	 * Provide the boolean status if the provided Mixer has Target Data Line Mixer or not.
	 * @param m Mixer
	 * @return Returns the boolean status if the provided Mixer has Target Data Line Mixer or not.
	 */
	public boolean hasTargetDataLineMixer(Mixer m)
	{
		boolean found = false;
		Line.Info[] infos = m.getTargetLineInfo();

		for (int i = 0; i < infos.length; i++)
        {
        	if (infos[i].getLineClass().getSimpleName().equalsIgnoreCase("TargetDataLine"))
        		return true;
        }

        Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
		for (int i = 0; i < mixerInfos.length; i++)
		{
			if (matchMixer(m.getMixerInfo(), mixerInfos[i]))
			{
				Mixer mixer = AudioSystem.getMixer(mixerInfos[i]);

				Line.Info[] infos1 = mixer.getTargetLineInfo();

	            for (int j = 0; j < infos1.length; j++)
	            {
	            	if (infos1[j].getLineClass().getSimpleName().equalsIgnoreCase("TargetDataLine"))
	            		return true;
	            }
			}
		}

        return found;
	}

	/**
	 * Provide the boolean status if the audio mixers are having the same name or not
	 * @param m1 Audio Mixer
	 * @param m2 Audio Mixer
	 * @return Returns the boolean status if the audio mixers are having the same name or not.
	 */
	protected static boolean matchMixer(Mixer.Info m1, Mixer.Info m2)
	{
		// Matching is by substring in either direction on normalized names. For example, "intel"
		// matches "intel [hw:0]". An empty name matches every mixer, because indexOf("") is 0.
		String name1 = getNormalizedMixerName(m1.getName());
		String name2 = getNormalizedMixerName(m2.getName());
		return (name1.equals(name2) || name1.indexOf(name2) != -1 || name2.indexOf(name1) != -1);
	}

	/**
	 * Provide an array of port mixers available in the system.
	 * @return Returns an array of port mixers available in the system.
	 */
	public List<Mixer> getPortMixers()
	{
		List<Mixer> ports = new ArrayList<Mixer>();

		Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();

		for (int i = 0; i < mixerInfos.length; i++)
		{
			Mixer mixer = AudioSystem.getMixer(mixerInfos[i]);
			if (arePortsSupported(mixer))
				ports.add(mixer);
		}

		return ports;
	}

	/**
	 * Provide an array of Target Data line port mixers available in the system.
	 * @return Returns an array of Target Data line port mixers available in the system.
	 */
	public List<Mixer> getTargetDLPortMixers()
	{
		// Keeps port mixers that offer capture lines themselves or through a mixer with a matching
		// name. These feed the port side of the constructor's name map.
		List<Mixer> portsrcdl = getPortMixers();
		List<Mixer> targetportsrcdl = new ArrayList<Mixer>();
		for(Mixer mixer : portsrcdl)
		{
			if (hasTargetDataLineMixer(mixer))
				targetportsrcdl.add(mixer);
		}
		return targetportsrcdl;
	}

	/**
	 * Provide an array of Source Data line port mixers available in the system.
	 * @return Returns an array of Source Data line port mixers available in the system.
	 */
	public List<Mixer> getSourceDLPortMixers()
	{
		List<Mixer> portsrcdl = getPortMixers();
		List<Mixer> targetportsrcdl = new ArrayList<Mixer>();
		for(Mixer mixer : portsrcdl)
		{
			if (hasSourceDataLineMixer(mixer))
				targetportsrcdl.add(mixer);
		}
		return targetportsrcdl;
	}

	/**
	 * Provide an array of source data line mixers available in the system.
	 * @return Returns an array of source data line mixers available in the system.
	 */
	public List<Mixer> getSourceDLMixers()
	{
		// audio source data line supported mixers
		ArrayList<Mixer> SourceMixers = new ArrayList<Mixer>();

		// Mixers whose names are contained in an already listed mixer's name are dropped by
		// addMixer.
		Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();

		for (int i = 0; i < mixerInfos.length; i++)
		{
			Mixer mixer = AudioSystem.getMixer(mixerInfos[i]);
			if (areSourceDataLinesSupported(mixer))
				addMixer(mixer, SourceMixers);
		}

		return SourceMixers;
	}

	/**
	 * Provide an array of Target Data lines mixers available in the system.
	 * @return Returns an array of Target Data lines mixers available in the system.
	 */
	public List<Mixer> getTargetDLMixers()
	{
		// audio target data line supported mixers
		ArrayList<Mixer> TargetMixers = new ArrayList<Mixer>();

		Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();

		for (int i = 0; i < mixerInfos.length; i++)
		{
			Mixer mixer = AudioSystem.getMixer(mixerInfos[i]);
			if (areTargetDataLinesSupported(mixer))
				addMixer(mixer, TargetMixers);
		}

		return TargetMixers;
	}

	/**
	 * Add the provided mixer to the provided mixer list.
	 * @param m mixer
	 * @param mixerList mixerList
	 */
	protected void addMixer(Mixer m, List<Mixer> mixerList)
	{
		for(Mixer mixer : mixerList)
		{
			// Skips m when an existing entry's raw name contains m's raw name, compared
			// case-sensitively. The result depends on order: "Intel" added first does not block a
			// later "Intel [hw:0]", but the reverse order does.
			if (mixer.getMixerInfo().getName().indexOf(m.getMixerInfo().getName()) != -1)
				return;
		}
		mixerList.add(m);
	}

	/**
	 * Provide the boolean status if the Audio Port is supported or not.
	 * @param m Audio Mixer
	 * @return Returns the boolean status if the Audio Port is supported or not.
	 */
	public static boolean arePortsSupported(Mixer m) {
		boolean found = false;
		Line.Info[] infos;

		// A mixer counts as a port mixer if any of its source or target line infos is a Port.Info.
		infos = m.getSourceLineInfo();
		for (int i = 0; i < infos.length; i++)
		{
			if (infos[i] instanceof Port.Info)
				return true;
		}

		infos = m.getTargetLineInfo();
		for (int i = 0; i < infos.length; i++)
		{
			if (infos[i] instanceof Port.Info)
				return true;
		}

		return found;
	}

	/**
	 * Provide the boolean satatus if the Audio Source Data Line is supported or not.
	 * @param m Audio Mixer
	 * @return Returns the boolean satatus if the Audio Source Data Line is supported or not.
	 */
	public static boolean areSourceDataLinesSupported(Mixer m) {
		boolean found = false;
		Line.Info[] infos = m.getSourceLineInfo();

		for (int i = 0; i < infos.length; i++)
		{
			if (infos[i].getLineClass().getSimpleName().equalsIgnoreCase("SourceDataLine"))
			{
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Provide the boolean status if the Audio Target Data Line is Supported or not.
	 * @param m Audio Mixer
	 * @return Returns the boolean status if the Audio Target Data Line is Supported or not.
	 */
	public static boolean areTargetDataLinesSupported(Mixer m) {
		boolean found = false;
		Line.Info[] infos = m.getTargetLineInfo();

		for (int i = 0; i < infos.length; i++)
		{
			if (infos[i].getLineClass().getSimpleName().equalsIgnoreCase("TargetDataLine"))
			{
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Provide Audio Speaker Line of the provided Audio Mixer.
	 * @param m Audio Mixer
	 * @return Returns Audio Speaker Line of the provided Audio Mixer.
	 */
	public Line getSpeakerLine(Mixer m) {
		Line speakerLine = null;
		Port.Info speakerInfo = null;
		SipLogger.debug("getSpeakerLine : " + m.getMixerInfo().getName());
		for(Port.Info info : this.getPortInfo(m))
        {
			// Port source lines feed into the mixer, so an output port is a target line.
			if (info.isSource())
				continue;

			// The order of preference is: an exact SPEAKER match, which stops the search, then the
			// last port whose name contains "speaker", then the first target port.
			if (speakerInfo == null)
				speakerInfo = info;

			if (info.getName().toLowerCase().indexOf("speaker") != -1)
			{
				// found but continue to find more Speaker, use last one
				speakerInfo = info;
			}

			if (info.matches(Port.Info.SPEAKER))
			{
				speakerInfo = info;
				break;
			}
        }

		if (speakerInfo != null)
		{
			try {
				Line line = m.getLine(speakerInfo);
				SipLogger.debug("Line : " + line.getLineInfo().toString() + " / " + line.getLineInfo().getLineClass());
				speakerLine = line;
			} catch (LineUnavailableException e) {
				SipLogger.error("getLine", e);
			}
		}

		return speakerLine;
	}

	/**
	 * Provide Audio Microphone Line of the provided Audio Mixer.
	 * @param m Audio Mixer
	 * @return Returns Audio Microphone Line of the provided Audio Mixer.
	 */
	public Line getMicrophoneLine(Mixer m) {
		Line microphoneLine = null;
		Port.Info microphoneInfo = null;

		SipLogger.debug("getMicrophoneLine()");

		for(Port.Info info : this.getPortInfo(m))
        {
			// Takes the first source port, unless a port matching MICROPHONE appears, which stops
			// the search.
			if (!info.isSource())
				continue;

			if (microphoneInfo == null)
				microphoneInfo = info;

			if (info.matches(Port.Info.MICROPHONE))
			{
				microphoneInfo = info;
				break;
			}
        }

		if (microphoneInfo != null)
		{
			try {
				Line line = m.getLine(microphoneInfo);
				SipLogger.debug("Line : " + line.getLineInfo().toString() + " / " + line.getLineInfo().getLineClass());
				microphoneLine = line;
			} catch (LineUnavailableException e) {
				SipLogger.error("getLine", e);
			}
		}

		return microphoneLine;
	}

	/**
	 * Sets the minimum Microphone and Speaker level to the provided float value.
	 * @param min Volume level to be set
	 */
	public void setMinLevel(float min) {
		for (Mixer mixer : this.getPortMixers())
		{
			Line line = getSpeakerLine(mixer);
			if (line != null)
			{
				// Remembers whether the line was already open, so that only a line this method
				// opened gets closed again. Lines opened elsewhere stay open.
				boolean isopend = line.isOpen();
				// Exceptions are dropped without logging. Each line has its own try block, so a
				// failure on the speaker still lets the microphone be adjusted.
				try {
					// The volume, mute and select accessors all return defaults on a closed line,
					// so the line must be opened first.
					if (!line.isOpen())
						line.open();

					if (getVolume(line) < min)
						setVolume(line, min);

					if (getMute(line))
						setMute(line, false);

					if (!isopend)
						line.close();
				} catch (Exception e) {
				}
			}

			line = getMicrophoneLine(mixer);
			if (line != null)
			{
				boolean isopend = line.isOpen();
				try {
					if (!line.isOpen())
						line.open();

					if (getVolume(line) < min)
						setVolume(line, min);

					if (getMute(line))
						setMute(line, false);

					if (!getSelected(line))
					{
						SipLogger.debug("The Microphone Line is not selected!");
					}

					if (!isopend)
						line.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Provide list of Audio port information of the provided Mixer.
	 * @param Audio Mixer
	 * @return Returns list of Audio port information of the provided Mixer.
	 */
	public List<Port.Info> getPortInfo(Mixer m) {
		List<Port.Info> ports = new ArrayList<Port.Info>();

		Line.Info[] infos;

		// Source ports come before target ports, and the speaker and microphone searches depend on
		// this order.
		infos = m.getSourceLineInfo();
        for (int i = 0; i < infos.length; i++)
        {
        	if (infos[i] instanceof Port.Info)
        		ports.add((Port.Info)infos[i]);
        }

        infos = m.getTargetLineInfo();
        for (int i = 0; i < infos.length; i++)
        {
        	if (infos[i] instanceof Port.Info)
        		ports.add((Port.Info)infos[i]);
        }

		return ports;
	}

	/**
	 * Provides the system audio line volume level.
	 * @param Audio Line
	 * @return Returns the system audio line volume level.
	 */
	public float getVolume(Line line) {
		// Returns 0 for a null or closed line, for a line with no volume control, and after any
		// exception. A return of 0 therefore does not mean the line is silent.
		if (line != null) {
			try {

				if (!line.isOpen()) {
					SipLogger.debug("Line is closed!");
					return 0.0f;
				}

				FloatControl volumeControl = (javaport.sound.sampled.FloatControl)getControl(line,  FloatControl.Type.VOLUME);
				if (volumeControl == null) {
					SipLogger.debug("No Volume Control supported : " + line.getLineInfo().getLineClass());
					return 0.0f;
				}

				// This normalizes the control value to the range 0 to 1. For example, min 0, max
				// 100 and value 25 gives 0.25. If max equals min, the float division gives NaN
				// instead of throwing an exception.
				float deviation = volumeControl.getMaximum() - volumeControl.getMinimum();
				float dvolume = (volumeControl.getValue() - volumeControl.getMinimum()) / deviation;
				SipLogger.debug("Value : " + volumeControl.getValue());
				SipLogger.debug("Volume : " + dvolume);
				SipLogger.debug("Min Value : " + volumeControl.getMinimum());
				SipLogger.debug("Max Value : " + volumeControl.getMaximum());

				return dvolume;
			}
			catch (Exception e) {
				SipLogger.error("getVolume", e);
			}
		}

		return 0.0f;
	}

	/**
	 * Provide control related to the provided Line and control type.
	 * @param Audio Line
	 * @param Type of the Control
	 * @return Returns control related to the provided Line and control type.
	 */
	protected Control getControl(Line line, javaport.sound.sampled.Control.Type type) {
		if (line != null) {

			if (!line.isOpen()) {
				SipLogger.debug("Line is closed!");
				return null;
			}

			// Checks for a direct control first. After that, only the members of the first
			// CompoundControl are searched, and types are compared with equals.
			if (line.isControlSupported(type)) {
				SipLogger.debug("Volume is supported : " + line.getLineInfo().getLineClass());
				return line.getControl(type);
			}

			javaport.sound.sampled.Control[] controls =
				line.getControls();

			if (controls != null) {
				javaport.sound.sampled.CompoundControl compoundControl = null;
				for (int i = 0; i < controls.length; i++) {
					SipLogger.debug("Control : " + controls[i]);
					if (controls[i] instanceof javaport.sound.sampled.CompoundControl) {
						compoundControl = (javaport.sound.sampled.CompoundControl) controls[i];
						break;
					}
				}

				if (compoundControl != null) {
					javaport.sound.sampled.Control[] innercontrols =
						compoundControl.getMemberControls();

					if (innercontrols != null) {
						for (int i = 0; i < innercontrols.length; i++) {
							SipLogger.debug("Control : " + innercontrols[i] + " / " + innercontrols[i].getType() + " / " + innercontrols[i].getType().getClass().getName());
							if (innercontrols[i].getType().equals(type)) {
								return innercontrols[i];
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Provide control related to the provided Line and control name.
	 * @param Audio Line
	 * @param Name of the Control
	 * @return Returns control related to the provided Line and control name.
	 */
	protected Control getControl(Line line, String name) {
		if (line != null) {

			if (!line.isOpen()) {
				SipLogger.debug("Line is closed!");
			}
			else
			{
				javaport.sound.sampled.Control[] controls =
					line.getControls();

				if (controls != null) {
					javaport.sound.sampled.CompoundControl compoundControl = null;
					// Top-level controls are matched by their type's text, ignoring case, and win
					// over compound members. No break is used, so the last CompoundControl seen is
					// the one searched, and only when no top-level control matched.
					for (int i = 0; i < controls.length; i++) {
						SipLogger.debug("Control : " + controls[i]);
						if (controls[i] instanceof javaport.sound.sampled.CompoundControl) {
							compoundControl = (javaport.sound.sampled.CompoundControl) controls[i];
						}

						if (controls[i].getType().toString().equalsIgnoreCase(name)) {
							return controls[i];
						}
					}

					if (compoundControl != null) {
						javaport.sound.sampled.Control[] innercontrols =
							compoundControl.getMemberControls();

						if (innercontrols != null) {
							for (int i = 0; i < innercontrols.length; i++) {
								SipLogger.debug("Control : " + innercontrols[i] + " / " + innercontrols[i].getType() + " / " + innercontrols[i].getType().getClass().getName());
								if (innercontrols[i].getType().toString().equalsIgnoreCase(name)) {
									return innercontrols[i];
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Set Volume level to the provided Audio Line.
	 * @param line to be set
	 * @param Volume level
	 */
	void setVolume(Line line, float value) {
		if (line != null) {
			try {

				if (!line.isOpen()) {
					SipLogger.debug("Line is closed!");
					return;
				}

				FloatControl volumeControl = (javaport.sound.sampled.FloatControl)getControl(line, FloatControl.Type.VOLUME);
				if (volumeControl == null) {
					SipLogger.debug("No Volume Control supported : " + line.getLineInfo().getLineClass());
					return;
				}

				// rescale 0~1 to minimum-maximum
				float deviation = volumeControl.getMaximum() - volumeControl.getMinimum();
				float dvolume = (deviation * value) + volumeControl.getMinimum();
				if (volumeControl != null)
					volumeControl.setValue(dvolume);
			}
			catch (Exception e) {
				SipLogger.error("setVolume", e);
			}
		}
	}

	/**
	 * Provide the mute settings of the provided Audio line.
	 * @param line to be verify
	 * @return Returns the mute settings of the provided Audio line.
	 */
	public boolean getMute(Line line) {
		// Returns false when the line is null or closed, has no MUTE control, or throws. Callers
		// cannot tell these cases from "not muted".
		if (line != null) {
			try {

				if (!line.isOpen()) {
					SipLogger.debug("Line is closed!");
					return false;
				}

				BooleanControl muteControl = (BooleanControl)getControl(line,  BooleanControl.Type.MUTE);
				if (muteControl != null)
				{
					SipLogger.debug("getMute : " + muteControl.getValue());
					return muteControl.getValue();
				}
			}
			catch (Exception e) {
				SipLogger.error("getMute", e);
			}
		}

		return false;
	}

	/**
	 * Set the mute setting to the provided Audio line.
	 * @param line to be verify
	 * @param mute setting
	 */
	public void setMute(Line line, boolean value) {
		if (line != null) {
			try {

				if (!line.isOpen()) {
					SipLogger.debug("Line is closed!");
					return;
				}

				BooleanControl muteControl = (BooleanControl)getControl(line,  BooleanControl.Type.MUTE);
				if (muteControl != null)
					muteControl.setValue(value);
			}
			catch (Exception e) {
				SipLogger.error("setMute", e);
			}
		}
	}

	/**
	 * Set the select setting to the provided Audio line.
	 * @param line to be verify
	 * @param selected setting
	 */
	public void setSelected(Line line, boolean value) {
		if (line != null) {
			try {

				if (!line.isOpen()) {
					SipLogger.debug("Line is closed!");
					return;
				}

				// Looked up by the type name "Select" because there is no typed constant for it
				// here. Returns without changes when the line has no such control.
				BooleanControl selectControl = (BooleanControl)getControl(line, "Select");
				if (selectControl != null)
				{
					SipLogger.debug("setSelected : " + value);
					selectControl.setValue(value);
				}
			}
			catch (Exception e) {
				SipLogger.error("setSelected", e);
			}
		}
	}

	/**
	 * Provide the Select setting of the provided Audio line.
	 * @param line to be verify
	 * @return Returns the Select setting of the provided Audio line.
	 */
	public boolean getSelected(Line line) {
		// Returns false when the line is closed, has no "Select" control, or throws. setMinLevel
		// only logs a false result and never calls setSelected.
		if (line != null) {
			try {

				if (!line.isOpen()) {
					SipLogger.debug("Line is closed!");
					return false;
				}

				BooleanControl selectControl = (BooleanControl)getControl(line, "Select");
				if (selectControl != null)
				{
					SipLogger.debug("getSelected : " + selectControl.getValue());
					return selectControl.getValue();
				}
				else
					SipLogger.debug("getSelected : control not available");
			}
			catch (Exception e) {
				SipLogger.error("getSelected", e);
			}
		}

		return false;
	}

	/**
	 * Provide the normalized Line Mixer name of the provided Mixer name.
	 * @param Mixer
	 * @return Returns the normalized Line Mixer name of the provided Mixer name.
	 */
	public String getLineMixerbyPortMixer(Mixer m) {
		// The key is the normalized port name, so raw names with different "port " or "plughw:"
		// forms still find the same entry.
		return this.namemap.get(getNormalizedMixerName(m.getMixerInfo().getName()));
	}

	/**
	 * Provide the Line Mixer name of the provided Mixer name.
	 * @param Mixer
	 * @return Returns Line Mixer name of the provided Mixer name.
	 */
	public Mixer getLineMixerbyPortMixer(Mixer m, List<Mixer> mixerList) {
		// A port mixer with no map entry gives a null name, and equalsIgnoreCase(null) is false,
		// so the result is null.
		String linemixername = this.namemap.get(getNormalizedMixerName(m.getMixerInfo().getName()));

		for(Mixer mixer : mixerList)
		{
			if (getNormalizedMixerName(mixer.getMixerInfo().getName()).equalsIgnoreCase(linemixername))
				return mixer;
		}

		return null;
	}

	/**
	 * Provide the normalized Mixer name of the provided name.
	 * @param Mixer
	 * @return Returns the normalized Mixer name of the provided name.
	 */
	public static String getNormalizedMixerName(String name)
	{
		// The regex ",.]" removes a comma, any one character and the closing bracket, and puts
		// back "]". For example, "Intel [plughw:0,0]" becomes "intel [hw:0]", and "Port Intel
		// [hw:0]" also becomes "intel [hw:0]", so a port mixer and a line mixer end up with the
		// same key. Only a single character after the comma is removed, so "[hw:0,10]" keeps its
		// suffix.
		return name.toLowerCase().replaceAll("port ", "").replaceAll("plughw:", "hw:").replaceAll(",.]", "]");
	}

	/**
	 * Main Method
	 */
	public static void main(String[] args)
	{
		// Both calls print "intel [hw:0]". Constructing the instance below also runs setMinLevel
		// on the real system mixers.
		System.out.println("Mixer : " + getNormalizedMixerName("Intel [plughw:0,0]"));
		System.out.println("Mixer : " + getNormalizedMixerName("Port Intel [hw:0]"));
		AudioControl ac = new AudioControl();
		System.out.println("Devices : " + "\n" + ac.reportAudioDevicesToString());
	}
}
