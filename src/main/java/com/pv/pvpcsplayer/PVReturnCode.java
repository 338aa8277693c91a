/*
 * Defines the integer result codes used by the player layer as compile-time constants and turns
 * any code into a readable label for logs. Success is the single positive value, 1, and every
 * failure is negative, grouped into general errors, DRM and DRM-server errors,
 * progressive-playback and license errors, decoder errors and HTTP or network errors.
 * getNameByCode switches over the constants and appends the numeric value, so even codes it does
 * not know still print their number. Constants and switch cases are kept in step by hand: a new
 * constant gets no name until a matching case is added.
 */
package com.pv.pvpcsplayer;

/**
 * The class keeps no state and has only static members, so getNameByCode can be called from any
 * thread without setup.
 */
public class PVReturnCode {
	/**
	 * 1 is the only value above zero here, so code > 0 separates success from every failure
	 * defined in this class.
	 */
	public final static int PVSuccess                    =  1;
	/**
	 * The generic failure -1 opens the general error block, which runs without gaps down to -21.
	 */
	public final static int PVFailure                    = -1;
	public final static int PVErrCancelled               = -2;
	public final static int PVErrNoMemory                = -3;
	public final static int PVErrNotSupported            = -4;
	public final static int PVErrArgument                = -5;
	public final static int PVErrBadHandle               = -6;
	public final static int PVErrAlreadyExists           = -7;
	public final static int PVErrBusy                    = -8;
	public final static int PVErrNotReady                = -9;
	public final static int PVErrCorrupt                 = -10;
	public final static int PVErrTimeout                 = -11;
	public final static int PVErrOverflow                = -12;
	public final static int PVErrUnderflow               = -13;
	public final static int PVErrInvalidState            = -14;
	public final static int PVErrNoResources             = -15;
	public final static int PVErrResourceConfiguration   = -16;
	public final static int PVErrResource                = -17;
	public final static int PVErrProcessing              = -18;
	public final static int PVErrPortProcessing          = -19;
	public final static int PVErrAccessDenied            = -20;
	public final static int PVErrMaxBufferLimitReached   = -21;
	/**
	 * Numbering skips -22 between PVErrMaxBufferLimitReached and this value, so getNameByCode(-22)
	 * yields Unknown(-22).
	 */
	public final static int PVErrContentTooLarge         = -23;
	public final static int PVErrMaxReached              = -24;
	public final static int PVErrLowDiskSpace			 = -25;
	/**
	 * The general block resumes contiguously from -23 through -31.
	 */
	public final static int PVErrHTTPAuthenticationRequired = -26;
	public final static int PVErrCallbackHasBecomeInvalid   = -27;
	public final static int PVErrCallbackClockStopped       = -28;
	public final static int PVErrReleaseMetadataValueNotDone   = -29;
	public final static int PVErrRedirect                   = -30;
	public final static int PVErrNotImplemented             = -31;
	/**
	 * DRM license, clock, store and device codes run without gaps from -32 to -53.
	 */
	public final static int PVErrDrmLicenseNotFound         = -32;
	public final static int PVErrDrmLicenseExpired          = -33;
	public final static int PVErrDrmLicenseNotYetValid      = -34;
	public final static int PVErrDrmInsufficientRights      = -35;
	public final static int PVErrDrmOutputProtectionLevel   = -36;
	public final static int PVErrDrmClockRollback           = -37;		// DRM clock has been rolled back
	public final static int PVErrDrmClockError              = -38;
	public final static int PVErrDrmLicenseStoreCorrupt     = -39;
	public final static int PVErrDrmLicenseStoreInvalid     = -40;
	public final static int PVErrDrmLicenseStoreAccess      = -41;
	public final static int PVErrDrmDeviceDataAccess        = -42;
	public final static int PVErrDrmNetworkError            = -43;
	public final static int PVErrDrmDeviceIDUnavailable     = -44;
	public final static int PVErrDrmDeviceDataMismatch      = -45;
	public final static int PVErrDrmCryptoError             = -46;
	public final static int PVErrDrmLicenseNotFoundPreviewAvailable  = -47;
	public final static int PVErrDrmServerError             = -48;	// Generic DRM 'server error'
	public final static int PVErrDrmDomainRequired          = -49;
	public final static int PVErrDrmDomainRenewRequired     = -50;
	public final static int PVErrDrmDomainNotAMember        = -51;
	public final static int PVErrDrmDeviceNotActivated      = -52;
	public final static int PVErrDrmMeterCertNotFound       = -53;

	/**
	 * DRM server codes continue contiguously from -54 to -61, followed by the two license codes
	 * -62 and -63.
	 */
	public final static int PVErrDrmServerServiceSpecific   = -54;
	public final static int PVErrDrmServerInternalError     = -55;

	public final static int PVErrDrmServerDeviceLimitReached = -56;
	public final static int PVErrDrmServerUnknownMeteringID = -57;
	public final static int PVErrDrmServerComputerLimitReached = -58;
	public final static int PVErrDrmServerProtocolVersionMismatch = -59;
	public final static int PVErrDrmServerUnknownAccountID = -60;
	public final static int PVErrDrmServerProtocolRedirect = -61;

	public final static int PVErrDrmLicenseRightsNotAvailable = -62;
	public final static int PVErrDrmLicenseNotValidDomainRequired = -63;

	/**
	 * Values -64 through -80 are left undefined, so they format as Unknown.
	 */
	public final static int PVErrDrmOperationFailed = -81;

	public final static int PVErrContentInvalidForProgressivePlayback = -82;

	/**
	 * The numbering jumps from -82 to -142; nothing is defined in between.
	 */
	public final static int PVErrPCSLicenseNotAllowed = -142;
	public final static int PVErrPCSLicenseURLNotValid = -143;

	/**
	 * Decoder create and start errors occupy -144 to -147, audio before video.
	 */
	public final static int PVErrMIOAudioDecoderCreateError	 = -144;
	public final static int PVErrMIOAudioDecoderStartError   = -145;

	public final static int PVErrMIOVideoDecoderCreateError	 = -146;
	public final static int PVErrMIOVideoDecoderStartError	 = -147;

	/**
	 * The HTTP and network block starts at -301; these two use the static final modifier order,
	 * which Java treats the same as final static.
	 */
	public static final int PVHttpError                  = -301;
	public static final int PVHttpProtocolError          = -302;

	/**
	 * -303 is the lowest value defined, so every known code lies between -303 and 1.
	 */
	public final static int PVErrNetwork                  = -303;

	/**
	 * Returns the name of the matching constant followed by its value in parentheses, so
	 * getNameByCode(-5) gives PVErrArgument(-5) and getNameByCode(1) gives PVSuccess(1). Any value
	 * without a case, such as 0, gives Unknown with the number, for example Unknown(0). Every path
	 * assigns name before the return, so the result is never null.
	 */
	public static String getNameByCode(int code)
	{
		String name;
		// Case labels must be distinct constant values, so giving a new constant a value already
		// used here and adding its case makes the switch fail to compile.
		switch(code)
		{
		// Each case string spells the constant's identifier exactly, so the label can be searched
		// for directly in this class.
		case PVReturnCode.PVSuccess:
			name="PVSuccess";
			break;
		case PVReturnCode.PVFailure:
			name="PVFailure";
			break;
		case PVReturnCode.PVErrCancelled:
			name="PVErrCancelled";
			break;
		case PVReturnCode.PVErrNoMemory:
			name="PVErrNoMemory";
			break;
		case PVReturnCode.PVErrNotSupported:
			name="PVErrNotSupported";
			break;
		case PVReturnCode.PVErrArgument:
			name="PVErrArgument";
			break;
		case PVReturnCode.PVErrBadHandle:
			name="PVErrBadHandle";
			break;
		case PVReturnCode.PVErrAlreadyExists:
			name="PVErrAlreadyExists";
			break;
		case PVReturnCode.PVErrBusy:
			name="PVErrBusy";
			break;
		case PVReturnCode.PVErrNotReady:
			name="PVErrNotReady";
			break;
		// General errors appear in the same order as their declarations, which makes a missing
		// case easy to spot when comparing the two lists.
		case PVReturnCode.PVErrCorrupt:
			name="PVErrCorrupt";
			break;									
		case PVReturnCode.PVErrTimeout:
			name="PVErrTimeout";
			break;						
		case PVReturnCode.PVErrOverflow:
			name="PVErrOverflow";
			break;							
		case PVReturnCode.PVErrUnderflow:
			name="PVErrUnderflow";
			break;							
		case PVReturnCode.PVErrInvalidState:
			name="PVErrInvalidState";
			break;						
		case PVReturnCode.PVErrNoResources:
			name="PVErrNoResources";
			break;							
		case PVReturnCode.PVErrResourceConfiguration:
			name="PVErrResourceConfiguration";
			break;			
		case PVReturnCode.PVErrResource:
			name="PVErrResource";
			break;		
		case PVReturnCode.PVErrProcessing:
			name="PVErrProcessing";
			break;		
		case PVReturnCode.PVErrPortProcessing:
			name="PVErrPortProcessing";
			break;			
		case PVReturnCode.PVErrAccessDenied:
			name="PVErrAccessDenied";
			break;	
		case PVReturnCode.PVErrMaxBufferLimitReached:
			name="PVErrMaxBufferLimitReached";
			break;							
		case PVReturnCode.PVErrContentTooLarge:
			name="PVErrContentTooLarge";
			break;				
		case PVReturnCode.PVErrMaxReached:
			name="PVErrMaxReached";
			break;			
		case PVReturnCode.PVErrLowDiskSpace:
			name="PVErrLowDiskSpace";
			break;		
		case PVReturnCode.PVErrHTTPAuthenticationRequired:
			name="PVErrHTTPAuthenticationRequired";
			break;								
		case PVReturnCode.PVErrCallbackHasBecomeInvalid:  
			name="PVErrCallbackHasBecomeInvalid";
			break;			 
		case PVReturnCode.PVErrCallbackClockStopped:
			name="PVErrCallbackClockStopped";
			break;				 
		case PVReturnCode.PVErrReleaseMetadataValueNotDone:
			name="PVErrReleaseMetadataValueNotDone";
			break;								
		case PVReturnCode.PVErrRedirect:             
			name="PVErrRedirect";
			break;				              
		case PVReturnCode.PVErrNotImplemented:           		   
			name="PVErrNotImplemented";
			break;	                   		   
		// DRM cases likewise follow the declaration order from -32 down to -63.
		case PVReturnCode.PVErrDrmLicenseNotFound:
			name="PVErrDrmLicenseNotFound";
			break;            
		case PVReturnCode.PVErrDrmLicenseExpired:   	
			name="PVErrDrmLicenseExpired";               
			break;				                            
		case PVReturnCode.PVErrDrmLicenseNotYetValid:         
			name="PVErrDrmLicenseNotYetValid";            
			break;						                            
		case PVReturnCode.PVErrDrmInsufficientRights:  		
			name="PVErrDrmInsufficientRights";        
			break;								                            
		case PVReturnCode.PVErrDrmOutputProtectionLevel:            
			name="PVErrDrmOutputProtectionLevel";
			break;
		case PVReturnCode.PVErrDrmClockRollback:    			
			name="PVErrDrmClockRollback";
			break;
		case PVReturnCode.PVErrDrmClockError:
			name="PVErrDrmClockError";
			break;
		case PVReturnCode.PVErrDrmLicenseStoreCorrupt:       
			name="PVErrDrmLicenseStoreCorrupt";
			break;                              
		case PVReturnCode.PVErrDrmLicenseStoreInvalid:    
			name="PVErrDrmLicenseStoreInvalid";
			break;                           
		case PVReturnCode.PVErrDrmLicenseStoreAccess: 
			name="PVErrDrmLicenseStoreAccess";
			break;                              
		case PVReturnCode.PVErrDrmDeviceDataAccess:	
			name="PVErrDrmDeviceDataAccess";
			break;
		case PVReturnCode.PVErrDrmNetworkError:               
			name="PVErrDrmNetworkError";
			break;                              
		case PVReturnCode.PVErrDrmDeviceIDUnavailable: 		
			name="PVErrDrmDeviceIDUnavailable";
			break;
		case PVReturnCode.PVErrDrmDeviceDataMismatch:
			name="PVErrDrmDeviceDataMismatch";
			break;
		case PVReturnCode.PVErrDrmCryptoError:
			name="PVErrDrmCryptoError";
			break;
		case PVReturnCode.PVErrDrmLicenseNotFoundPreviewAvailable:
			name="PVErrDrmLicenseNotFoundPreviewAvailable";
			break;
		case PVReturnCode.PVErrDrmServerError:                
			name="PVErrDrmServerError";
			break;
		case PVReturnCode.PVErrDrmDomainRequired:         
			name="PVErrDrmDomainRequired";
			break;                          
		case PVReturnCode.PVErrDrmDomainRenewRequired: 	
			name="PVErrDrmDomainRenewRequired";
			break;
		case PVReturnCode.PVErrDrmDomainNotAMember:
			name="PVErrDrmDomainNotAMember";
			break;
		case PVReturnCode.PVErrDrmDeviceNotActivated:
			name="PVErrDrmDeviceNotActivated";
			break;                          
		case PVReturnCode.PVErrDrmMeterCertNotFound:
			name="PVErrDrmMeterCertNotFound";
			break;                   
		case PVReturnCode.PVErrDrmServerServiceSpecific:         
			name="PVErrDrmServerServiceSpecific";
			break;                            
		case PVReturnCode.PVErrDrmServerInternalError:    
			name="PVErrDrmServerInternalError";
			break;                              
		case PVReturnCode.PVErrDrmServerDeviceLimitReached:    
			name="PVErrDrmServerDeviceLimitReached";
			break;                       
		case PVReturnCode.PVErrDrmServerUnknownMeteringID: 
			name="PVErrDrmServerUnknownMeteringID";
			break;                     
		case PVReturnCode.PVErrDrmServerComputerLimitReached:         
			name="PVErrDrmServerComputerLimitReached";
			break;                 
		case PVReturnCode.PVErrDrmServerProtocolVersionMismatch:
			name="PVErrDrmServerProtocolVersionMismatch";
			break;                
		case PVReturnCode.PVErrDrmServerUnknownAccountID:  
			name="PVErrDrmServerUnknownAccountID";
			break;               
		case PVReturnCode.PVErrDrmServerProtocolRedirect: 
			name="PVErrDrmServerProtocolRedirect";
			break;   
		case PVReturnCode.PVErrDrmLicenseRightsNotAvailable:
			name="PVErrDrmLicenseRightsNotAvailable";
			break;
		case PVReturnCode.PVErrDrmLicenseNotValidDomainRequired:
			name="PVErrDrmLicenseNotValidDomainRequired";
			break;
		// From here the cases leave declaration order, with HTTP errors before -82, -142, -143 and
		// -81; order does not affect the lookup because each value matches exactly one case.
		case PVReturnCode.PVHttpError:
			name="PVHttpError";
			break;
		case PVReturnCode.PVHttpProtocolError:
			name="PVHttpProtocolError";
			break;
		case PVReturnCode.PVErrContentInvalidForProgressivePlayback:
			name="PVErrContentInvalidForProgressivePlayback";
			break;
		case PVReturnCode.PVErrPCSLicenseNotAllowed:
			name="PVErrPCSLicenseNotAllowed";
			break;
		case PVReturnCode.PVErrPCSLicenseURLNotValid:
			name="PVErrPCSLicenseURLNotValid";
			break;
		case PVReturnCode.PVErrDrmOperationFailed:
			name="PVErrDrmOperationFailed";
			break;
		// Decoder cases cover -144 to -147 in the same order as their declarations.
		case PVReturnCode.PVErrMIOAudioDecoderCreateError:
			name="PVErrMIOAudioDecoderCreateError";
			break;							
		case PVReturnCode.PVErrMIOAudioDecoderStartError:
			name="PVErrMIOAudioDecoderStartError";
			break;	
		case PVReturnCode.PVErrMIOVideoDecoderCreateError:
			name="PVErrMIOVideoDecoderCreateError";
			break;							
		case PVReturnCode.PVErrMIOVideoDecoderStartError:
			name="PVErrMIOVideoDecoderStartError";
			break;	
		// With this case every constant declared in the class has exactly one matching case.
		case PVReturnCode.PVErrNetwork:
			name="PVErrNetwork";
			break;
		// Unmatched values, including 0, positive numbers other than 1 and every gap in the
		// numbering, land here.
		default:
			name="Unknown";
		}

		// Concatenation always appends the decimal value, so two different unknown codes still
		// produce different strings, such as Unknown(-22) and Unknown(-70).
		return name+"("+code+")";
	}

}
