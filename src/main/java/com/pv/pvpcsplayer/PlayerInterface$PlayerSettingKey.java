package com.pv.pvpcsplayer;

/*Player Setting Object Key */
public class PlayerInterface$PlayerSettingKey{
	/*Player Setting Key - Type String */
	final static public String URI_String="PlayerSettingKey.URI_String";
	/**
	 * The value strings are the real keys and sometimes differ from the constant names; for
	 * example, Soft_Renderer_String maps to "SwRenderer_String".
	 */
	final static public String CertPath_String="PlayerSettingKey.CertPath_String";
	final static public String Soft_Renderer_String="PlayerSettingKey.SwRenderer_String";
	final static public String Auth_Info_String="PlayerSettingKey.Authenticate_Info_String";
	final static public String UserID_String="PlayerSettingKey.UserID_String";
	final static public String Password_String="PlayerSettingKey.Password_String";
	final static public String DownloadFileName_String="PlayerSettingKey.DownloadFileName_String";
	/**
	 * Changing any value string breaks settings stored under the old string.
	 */
	final static public String DownloadConfigFileName_String="PlayerSettingKey.DownloadConfigFileName_String";
	
	/*Player Setting Key - Type Int */
	final static public String StreamType_Int="PlayerSettingKey.StreamType_Int";
	/**
	 * The key suffix shows the expected value type: _String, _Int or _Boolean.
	 */
	final static public String Bitrate_Int="PlayerSettingKey.Bitrate_Int";
	final static public String PeakBitrate_Int="PlayerSettingKey.PeakBitrate_Int";
	final static public String FreezeThreshold_Int="PlayerSettingKey.FreezeThreshold_Int";
	final static public String NumAutoRetry_Int="PlayerSettingKey.NumAutoRetry_Int";
	final static public String IsPDL_Int="PlayerSettingKey.IsPDL_Int";  
	final static public String MediaFormat_Int="PlayerSettingKey.MediaFormat_Int";
	
	/*Player Setting Key - Type boolean */
	final static public String AutoRetryWhenAudioFroze_Boolean="PlayerSettingKey.AutoRetryWhenAudioFroze_Boolean";
	final static public String AutoRetryWhenVideoFroze_Boolean="PlayerSettingKey.AutoRetryWhenVideoFroze_Boolean";
	final static public String AutoRetryWhenFail_Boolean="PlayerSettingKey.AutoRetryWhenFail_Boolean";
	/**
	 * The stored value reads "AudiLimitBitrate…", not the constant name, so always refer to the
	 * constant.
	 */
	final static public String AutoLimitBitrateWhenStartFailed_Boolean="PlayerSettingKey.AudiLimitBitrateWhenStartFailed_Boolean";

}
