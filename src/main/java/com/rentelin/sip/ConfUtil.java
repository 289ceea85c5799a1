/*
 * Loads media formats and per-scenario media directions from conf.ini under SAVE_PATH into static
 * fields shared by the SIP code. Any key that is missing, including when the file itself is
 * absent, falls back to a built-in default. Each media group is parsed in its own try block, so a
 * failing group keeps its previous value (null on the first load) while the others still load.
 * Flags treat "1" as true and any other text as false. Call readConf before the Media fields are
 * used, then updateLocalMediaIp to stamp the current local IP onto them.
 */
package com.rentelin.sip;

import com.rentelin.constants.ConstantsValues;
import com.rentelin.sip.SdpMessage.AUDIO_CHANNEL;
import com.rentelin.sip.SdpMessage.AUDIO_SAMPLE;
import com.rentelin.sip.SdpMessage.AUDIO_TYPE;
import com.rentelin.sip.SdpMessage.VIDEO_TYPE;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;

public class ConfUtil {
	public static final String FILE_NAME = "conf.ini";
	/**
	 * The encode entries are built with INVITE_TYPE.PUSH and the decode entries with
	 * INVITE_TYPE.PLAY, and all four stay null until readConf builds them.
	 */
	public static SdpMessage.Media localEncodeVideo;
	public static SdpMessage.Media localEncodeAudio;
	public static SdpMessage.Media localDecodeVideo;
	public static SdpMessage.Media localDecodeAudio;
	/**
	 * These initial values apply only until readConf overwrites them from the file or its
	 * defaults.
	 */
	public static boolean ignoreSampleChannel = false;
	public static boolean onlyLocalE = false;
	public static boolean onlyLocalD = false;
	public static boolean firstLocalEV = false;
	public static boolean firstLocalEA = false;
	public static boolean firstLocalDV = true;
	public static boolean firstLocalDA = true;
	/**
	 * Video and audio direction pairs for three scenarios. After readConf with no callDir key,
	 * callVideoDir becomes PLAY_PUSH, which differs from its initial PLAY.
	 */
	public static SdpMessage.INVITE_TYPE playVideoDir=SdpMessage.INVITE_TYPE.PLAY;
	public static SdpMessage.INVITE_TYPE playAudioDir=SdpMessage.INVITE_TYPE.PLAY;
	public static SdpMessage.INVITE_TYPE callVideoDir=SdpMessage.INVITE_TYPE.PLAY;
	public static SdpMessage.INVITE_TYPE callAudioDir=SdpMessage.INVITE_TYPE.PLAY_PUSH;
	public static SdpMessage.INVITE_TYPE ringVideoDir=SdpMessage.INVITE_TYPE.INACTIVE;
	public static SdpMessage.INVITE_TYPE ringAudioDir=SdpMessage.INVITE_TYPE.PLAY_PUSH;
	public static void readConf() {
		Properties prop = new Properties();
		File f = new File(ConstantsValues.SAVE_PATH, FILE_NAME);
		// When the file is absent, prop stays empty and every getProperty call below returns its
		// default.
		if (f.exists()) {
			// The reader is closed automatically. A read failure is only printed, and parsing
			// continues with whatever keys prop already holds.
			try (FileReader reader = new FileReader(f)) {
				prop.load(reader);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The default is derived from the current flag, so a missing key keeps ignoreSampleChannel
		// unchanged across reloads.
		String ignoreSampleChannelStr = prop.getProperty("ignoreSampleChannel",ignoreSampleChannel?"1":"0" );
		
		String localevTypeStr = prop.getProperty("localevType", VIDEO_TYPE.H264.name);
		
		String localeaTypeStr = prop.getProperty("localeaType", AUDIO_TYPE.AAC.name);
		
		String localeaSampleStr = prop.getProperty("localeaSample", AUDIO_SAMPLE.RATE_8K.name);
		
		String localeaChannelStr = prop.getProperty("localeaChannel", AUDIO_CHANNEL.MONO.name);
		
		// Decode keys accept comma-separated lists; entries are not trimmed, so "H264, H265"
		// passes " H265" with its leading space to formatName.
		String localdvTypeStr = prop.getProperty("localdvType", VIDEO_TYPE.H264.name+","+VIDEO_TYPE.H265.name);
		
		String localdaTypeStr = prop.getProperty("localdaType", AUDIO_TYPE.PCMA.name+","+AUDIO_TYPE.PCMU.name+","+AUDIO_TYPE.AAC.name);
		
		String localdaSampleStr = prop.getProperty("localdaSample",
				AUDIO_SAMPLE.RATE_8K.name+","+AUDIO_SAMPLE.RATE_16K.name+","+AUDIO_SAMPLE.RATE_32K.name+","+AUDIO_SAMPLE.RATE_44_1K.name)
				;
		
		String localdaChannelStr = prop.getProperty("localdaChannel",AUDIO_CHANNEL.MONO.name+","+AUDIO_CHANNEL.STEREO.name);
		String onlyLocalEStr = prop.getProperty("onlyLocalE", "0");
		String onlyLocalDStr = prop.getProperty("onlyLocalD", "0");
		String firstLocalEVStr = prop.getProperty("firstLocalEV", "0");
		String firstLocalEAStr = prop.getProperty("firstLocalEA", "0");
		String firstLocalDVStr = prop.getProperty("firstLocalDV", "1");
		String firstLocalDAStr = prop.getProperty("firstLocalDA", "1");

		// Each direction value must be exactly "video,audio" using INVITE_TYPE constant names.
		String playDirStr = prop.getProperty("playMediaDir", 
			"PLAY,PLAY");
		
		String callDirStr = prop.getProperty("callDir", 
			"PLAY_PUSH,PLAY_PUSH");
		
		String ringDirStr = prop.getProperty("ringDir", 
			"INACTIVE,PLAY_PUSH");
		
		if ("1".equals(ignoreSampleChannelStr)) {
			ConfUtil.ignoreSampleChannel = true;
		}else {
			ConfUtil.ignoreSampleChannel = false;
		}
		
		try {
			VIDEO_TYPE enVideo = SdpMessage.VIDEO_TYPE
					.formatName(localevTypeStr);
			localEncodeVideo = new SdpMessage.Media(enVideo,
					SdpMessage.INVITE_TYPE.PUSH);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			AUDIO_TYPE enAudio = SdpMessage.AUDIO_TYPE
					.formatName(localeaTypeStr);
			// A leading "/" is added when absent before formatName. For example, a configured
			// "16000" becomes "/16000", while "/16000" is left unchanged.
			if (!localeaSampleStr.startsWith("/")) {
				localeaSampleStr = "/" + localeaSampleStr;
			}
			AUDIO_SAMPLE enSample = SdpMessage.AUDIO_SAMPLE
					.formatName(localeaSampleStr);
			
			// An empty channel value maps to "/1"; any other value without a leading "/" gets one.
			if ("".equals(localeaChannelStr)) {
				localeaChannelStr = "/1";
			}else if (!localeaChannelStr.startsWith("/")) {
				localeaChannelStr = "/" + localeaChannelStr;
			}
			AUDIO_CHANNEL enChannel = SdpMessage.AUDIO_CHANNEL
					.formatName(localeaChannelStr);
			localEncodeAudio = new SdpMessage.Media(enAudio,
					enSample, enChannel,
					SdpMessage.INVITE_TYPE.PUSH);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			String[] deVideos = localdvTypeStr.split(",");
			VIDEO_TYPE[] videos = new VIDEO_TYPE[deVideos.length];
			for (int i = 0; i < deVideos.length; i++) {
				videos[i] = SdpMessage.VIDEO_TYPE
						.formatName(deVideos[i]);
			}
			// If any formatName call throws, the catch skips this assignment and localDecodeVideo
			// keeps its previous value.
			localDecodeVideo = new SdpMessage.Media(videos,
					SdpMessage.INVITE_TYPE.PLAY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			String[] deAudioTypes = localdaTypeStr.split(",");
			AUDIO_TYPE[] audioTypes = new AUDIO_TYPE[deAudioTypes.length];
			for (int i = 0; i < deAudioTypes.length; i++) {
				audioTypes[i] = SdpMessage.AUDIO_TYPE
						.formatName(deAudioTypes[i]);
			}
			// Sample entries get the same leading-"/" normalisation as the encode sample above.
			String[] deAudioSamples = localdaSampleStr.split(",");
			AUDIO_SAMPLE[] audioSamples = new AUDIO_SAMPLE[deAudioSamples.length];
			for (int i = 0; i < deAudioSamples.length; i++) {
				String sample = deAudioSamples[i];
				if (!sample.startsWith("/")) {
					sample = "/" + sample;
				}
				audioSamples[i] = SdpMessage.AUDIO_SAMPLE
						.formatName(sample);
			}
			String[] deAudioChannels = localdaChannelStr.split(",");
			if (deAudioChannels == null || deAudioChannels.length == 0) {
				deAudioChannels = new String[]{"1"};
			}
			AUDIO_CHANNEL[] audioChannels = new AUDIO_CHANNEL[deAudioChannels.length];
			for (int i = 0; i < deAudioChannels.length; i++) {

				String channel = deAudioChannels[i];
				// A blank localdaChannel value splits into one empty entry, which maps to "/1"
				// here.
				if ("".equals(channel)) {
					channel = "/1";
				}else if (!channel.startsWith("/")) {
					channel = "/" + channel;
				}
				
				audioChannels[i] = SdpMessage.AUDIO_CHANNEL
						.formatName(channel);
			}
			// The three decode lists are passed as separate arrays with independent lengths, for
			// example 3 types, 4 samples and 2 channels with the defaults.
			localDecodeAudio = new SdpMessage.Media(audioTypes,
					audioSamples, audioChannels,
					SdpMessage.INVITE_TYPE.PLAY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if ("1".equals(onlyLocalEStr)) {
			ConfUtil.onlyLocalE = true;
		}else {
			ConfUtil.onlyLocalE = false;
		}
		if ("1".equals(onlyLocalDStr)) {
			ConfUtil.onlyLocalD = true;
		}else {
			ConfUtil.onlyLocalD = false;
		}
		// The first-local flags are updated only when the matching only-local flag is false;
		// otherwise they keep their previous values.
		if (!ConfUtil.onlyLocalE) {
			if ("1".equals(firstLocalEVStr)) {
				ConfUtil.firstLocalEV = true;
			}else {
				ConfUtil.firstLocalEV = false;
			}
			if ("1".equals(firstLocalEAStr)) {
				ConfUtil.firstLocalEA = true;
			}else {
				ConfUtil.firstLocalEA = false;
			}
		}
		if (!ConfUtil.onlyLocalD) {
			if ("1".equals(firstLocalDVStr)) {
				ConfUtil.firstLocalDV = true;
			}else {
				ConfUtil.firstLocalDV = false;
			}
			if ("1".equals(firstLocalDAStr)) {
				ConfUtil.firstLocalDA = true;
			}else {
				ConfUtil.firstLocalDA = false;
			}
		}
		//读取媒体方向（视频,音频）
		String[] playDirs=playDirStr.split(",");
		// A value without exactly two entries is ignored and keeps the previous directions.
		// valueOf needs exact, case-sensitive constant names; if either name fails, neither
		// direction changes, because both are assigned only after both parse.
		if(playDirs.length==2){
			try{
				SdpMessage.INVITE_TYPE videoDirVal = SdpMessage.INVITE_TYPE.valueOf(playDirs[0]);
				SdpMessage.INVITE_TYPE audioDirVal = SdpMessage.INVITE_TYPE.valueOf(playDirs[1]);
				ConfUtil.playVideoDir=videoDirVal;
				ConfUtil.playAudioDir=audioDirVal;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		String[] callDirs=callDirStr.split(",");
		if(callDirs.length==2){
			try{
				SdpMessage.INVITE_TYPE videoDirVal = SdpMessage.INVITE_TYPE.valueOf(callDirs[0]);
				SdpMessage.INVITE_TYPE audioDirVal = SdpMessage.INVITE_TYPE.valueOf(callDirs[1]);
				ConfUtil.callVideoDir=videoDirVal;
				ConfUtil.callAudioDir=audioDirVal;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		String[] ringDirs=ringDirStr.split(",");
		if(ringDirs.length==2){
			try{
				SdpMessage.INVITE_TYPE videoDirVal = SdpMessage.INVITE_TYPE.valueOf(ringDirs[0]);
				SdpMessage.INVITE_TYPE audioDirVal = SdpMessage.INVITE_TYPE.valueOf(ringDirs[1]);
				ConfUtil.ringVideoDir=videoDirVal;
				ConfUtil.ringAudioDir=audioDirVal;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Copies SipManager.localIp into each Media that readConf managed to build and skips any that
	 * are still null. Run it again whenever the local IP changes.
	 */
	public static void updateLocalMediaIp(){
		if (ConfUtil.localEncodeVideo != null) {
			ConfUtil.localEncodeVideo.mediaIp=SipManager.localIp;
		}
		if (ConfUtil.localEncodeAudio != null) {
			ConfUtil.localEncodeAudio.mediaIp=SipManager.localIp;
		}
		if (ConfUtil.localDecodeVideo != null) {
			ConfUtil.localDecodeVideo.mediaIp=SipManager.localIp;
		}
		if (ConfUtil.localDecodeAudio != null) {
			ConfUtil.localDecodeAudio.mediaIp=SipManager.localIp;
		}
	}
	
	
	
	
	
}
