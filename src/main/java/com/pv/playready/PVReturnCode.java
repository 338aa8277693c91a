/*
 * Holds the integer status codes exchanged with the PlayReady utility driver and turns any code
 * into a readable label for logs. PVSuccess is the only positive value; every other constant is
 * negative, and the numbers fall into bands with gaps between them. getNameByCode maps a code back
 * to its constant's name through a switch over these same constants, so the table and the switch
 * must be kept in step.
 */
package com.pv.playready;

/**
 * Codes are plain int constants, so they compare directly with the int Status the driver reports
 * in its JSON replies; the factory keeps a driver only when that Status equals PVSuccess.
 */
public class PVReturnCode
{
    /**
     * The constructor does nothing; every member is static, so callers need no instance.
     */
    public PVReturnCode() {;}

    /**
     * General codes run from 1 down to -14; the values between them that have no constant here,
     * such as -6 to -9, get the Unknown label.
     */
    public final static int PVSuccess = 1;
    /**
     * PVFailure (-1) is also the value the factory writes for its own failures: openJs returning
     * null, or a reply that cannot be parsed or lacks a key.
     */
    public final static int PVFailure = -1;
    public final static int PVErrCancelled = -2;
    public final static int PVErrNoMemory = -3;
    public final static int PVErrNotSupported = -4;
    public final static int PVErrArgument = -5;
    /**
     * -12 and -13 have no constant, so they label as Unknown.
     */
    public final static int PVErrCorrupt = -10;
    public final static int PVErrTimeout = -11;
    public final static int PVErrInvalidState = -14;

    /**
     * The DRM codes run without a gap from -32 to -64, with -26 to -31 and -65 to -80 left
     * unnamed, so those values label as Unknown.
     */
    public final static int PVErrLowDiskSpace = -25;
    public final static int PVErrDrmLicenseNotFound = -32;
    public final static int PVErrDrmLicenseExpired = -33;
    public final static int PVErrDrmLicenseNotYetValid = -34;
    public final static int PVErrDrmInsufficientRights = -35;
    public final static int PVErrDrmOutputProtectionLevel = -36;
    public final static int PVErrDrmClockRollback = -37;
    public final static int PVErrDrmClockError = -38;
    public final static int PVErrDrmLicenseStoreCorrupt = -39;
    public final static int PVErrDrmLicenseStoreInvalid = -40;
    public final static int PVErrDrmLicenseStoreAccess = -41;
    public final static int PVErrDrmDeviceDataAccess = -42;
    public final static int PVErrDrmNetworkError = -43;
    public final static int PVErrDrmDeviceIDUnavailable = -44;
    public final static int PVErrDrmDeviceDataMismatch = -45;
    public final static int PVErrDrmCryptoError = -46;
    public final static int PVErrDrmLicenseNotFoundPreviewAvailable = -47;
    public final static int PVErrDrmServerError = -48;
    public final static int PVErrDrmDomainRequired = -49;
    public final static int PVErrDrmDomainRenewRequired = -50;
    public final static int PVErrDrmDomainNotAMember = -51;
    public final static int PVErrDrmDeviceNotActivated = -52;
    public final static int PVErrDrmMeterCertNotFound = -53;
    public final static int PVErrDrmServerServiceSpecific = -54;
    public final static int PVErrDrmServerInternalError = -55;
    public final static int PVErrDrmServerDeviceLimitReached = -56;
    public final static int PVErrDrmServerUnknownMeteringID = -57;
    public final static int PVErrDrmServerComputerLimitReached = -58;
    public final static int PVErrDrmServerProtocolVersionMismatch = -59;
    public final static int PVErrDrmServerUnknownAccountID = -60;
    public final static int PVErrDrmServerProtocolRedirect = -61;
    public final static int PVErrDrmLicenseRightsNotAvailable = -62;
    public final static int PVErrDrmLicenseNotValidDomainRequired = -63;
    public final static int PVErrDrmProvisioningFailed = -64;
    public final static int PVErrDrmOperationFailed = -81;

    /**
     * The network and HTTP codes are declared out of numeric order (-303 before -301 and -302).
     * Order does not matter to the switch, but a new constant must not reuse any existing value,
     * since two case labels with the same value fail to compile.
     */
    public final static int PVErrNetwork = -303;
    public final static int PVHttpError = -301;
    public final static int PVHttpProtocolError = -302;

    /**
     * -139, -140, -142 and -143 are defined while -141 is not, so -141 labels as Unknown.
     */
    public final static int PVErrPCSWhiteListLoadError = -139;
    public final static int PVErrPCSWhiteListParseError = -140;
    public final static int PVErrPCSLicenseNotAllowed = -142;
    public final static int PVErrPCSLicenseURLNotValid = -143;
    
    /**
     * Get the name of error code
     * 
     * @param aErrCode
     */
    public static String getNameByCode(int aErrCode)
    {
        // Exactly one branch of the switch assigns this, default included, so it is definitely
        // assigned at the return.
        String errorNameStr;
        
        // Each case label must be a compile-time constant, which these static final ints are. A
        // constant added above without a matching case here still compiles but labels as Unknown.
        switch (aErrCode)
        {
            case PVSuccess:
                errorNameStr = "PVSuccess";
                break;
            case PVFailure:
                errorNameStr = "PVFailure";
                break;
            case PVErrCancelled:
                errorNameStr = "PVErrCancelled";
                break;
            case PVErrNoMemory:
                errorNameStr = "PVErrNoMemory";
                break;
            case PVErrNotSupported:
                errorNameStr = "PVErrNotSupported";
                break;
            case PVErrArgument:
                errorNameStr = "PVErrArgument";
                break;
            case PVErrCorrupt:
                errorNameStr = "PVErrCorrupt";
                break;
            case PVErrTimeout:
                errorNameStr = "PVErrTimeout";
                break;
            case PVErrInvalidState:
                errorNameStr = "PVErrInvalidState";
                break;
            case PVErrLowDiskSpace:
                errorNameStr = "PVErrLowDiskSpace";
                break;
            case PVErrDrmLicenseNotFound:
                errorNameStr = "PVErrDrmLicenseNotFound";
                break;
            case PVErrDrmLicenseExpired:
                errorNameStr = "PVErrDrmLicenseExpired";
                break;
            case PVErrDrmLicenseNotYetValid:
                errorNameStr = "PVErrDrmLicenseNotYetValid";
                break;
            case PVErrDrmInsufficientRights:
                errorNameStr = "PVErrDrmInsufficientRights";
                break;
            case PVErrDrmOutputProtectionLevel:
                errorNameStr = "PVErrDrmOutputProtectionLevel";
                break;
            case PVErrDrmClockRollback:
                errorNameStr = "PVErrDrmClockRollback";
                break;
            case PVErrDrmClockError:
                errorNameStr = "PVErrDrmClockError";
                break;
            case PVErrDrmLicenseStoreCorrupt:
                errorNameStr = "PVErrDrmLicenseStoreCorrupt";
                break;
            case PVErrDrmLicenseStoreInvalid:
                errorNameStr = "PVErrDrmLicenseStoreInvalid";
                break;
            case PVErrDrmLicenseStoreAccess:
                errorNameStr = "PVErrDrmLicenseStoreAccess";
                break;
            case PVErrDrmDeviceDataAccess:
                errorNameStr = "PVErrDrmDeviceDataAccess";
                break;
            case PVErrDrmNetworkError:
                errorNameStr = "PVErrDrmNetworkError";
                break;
            case PVErrDrmDeviceIDUnavailable:
                errorNameStr = "PVErrDrmDeviceIDUnavailable";
                break;
            case PVErrDrmDeviceDataMismatch:
                errorNameStr = "PVErrDrmDeviceDataMismatch";
                break;
            case PVErrDrmCryptoError:
                errorNameStr = "PVErrDrmCryptoError";
                break;
            case PVErrDrmLicenseNotFoundPreviewAvailable:
                errorNameStr = "PVErrDrmLicenseNotFoundPreviewAvailable";
                break;
            case PVErrDrmServerError:
                errorNameStr = "PVErrDrmServerError";
                break;
            case PVErrDrmDomainRequired:
                errorNameStr = "PVErrDrmDomainRequired";
                break;
            case PVErrDrmDomainRenewRequired:
                errorNameStr = "PVErrDrmDomainRenewRequired";
                break;
            case PVErrDrmDomainNotAMember:
                errorNameStr = "PVErrDrmDomainNotAMember";
                break;
            case PVErrDrmDeviceNotActivated:
                errorNameStr = "PVErrDrmDeviceNotActivated";
                break;
            case PVErrDrmMeterCertNotFound:
                errorNameStr = "PVErrDrmMeterCertNotFound";
                break;
            case PVErrDrmServerServiceSpecific:
                errorNameStr = "PVErrDrmServerServiceSpecific";
                break;
            case PVErrDrmServerInternalError:
                errorNameStr = "PVErrDrmServerInternalError";
                break;
            case PVErrDrmServerDeviceLimitReached:
                errorNameStr = "PVErrDrmServerDeviceLimitReached";
                break;
            case PVErrDrmServerUnknownMeteringID:
                errorNameStr = "PVErrDrmServerUnknownMeteringID";
                break;
            case PVErrDrmServerComputerLimitReached:
                errorNameStr = "PVErrDrmServerComputerLimitReached";
                break;
            case PVErrDrmServerProtocolVersionMismatch:
                errorNameStr = "PVErrDrmServerProtocolVersionMismatch";
                break;
            case PVErrDrmServerUnknownAccountID:
                errorNameStr = "PVErrDrmServerUnknownAccountID";
                break;
            case PVErrDrmServerProtocolRedirect:
                errorNameStr = "PVErrDrmServerProtocolRedirect";
                break;
            case PVErrDrmLicenseRightsNotAvailable:
                errorNameStr = "PVErrDrmLicenseRightsNotAvailable";
                break;
            case PVErrDrmLicenseNotValidDomainRequired:
                errorNameStr = "PVErrDrmLicenseNotValidDomainRequired";
                break;
            case PVErrDrmProvisioningFailed:
                errorNameStr = "PVErrDrmProvisioningFailed";
                break;
            case PVErrDrmOperationFailed:
                errorNameStr = "PVErrDrmOperationFailed";
                break;
            case PVErrNetwork:
                errorNameStr = "PVErrNetwork";
                break;
            // -301 is matched here even though it is declared after -303; case order does not
            // affect which branch runs.
            case PVHttpError:
                errorNameStr = "PVHttpError";
                break;
            case PVHttpProtocolError:
                errorNameStr = "PVHttpProtocolError";
                break;
            case PVErrPCSWhiteListLoadError:
                errorNameStr = "PVErrPCSWhiteListLoadError";
                break;
            case PVErrPCSWhiteListParseError:
                errorNameStr = "PVErrPCSWhiteListParseError";
                break;
            case PVErrPCSLicenseNotAllowed:
                errorNameStr = "PVErrPCSLicenseNotAllowed";
                break;
            case PVErrPCSLicenseURLNotValid:
                errorNameStr = "PVErrPCSLicenseURLNotValid";
                break;
            // Any value without a case lands here, positive or negative, e.g. 0, 2 or -141.
            default:
                errorNameStr = "Unknown";
                break;
        }
        // The numeric code is always appended, so unnamed values stay distinguishable: -33 gives
        // "PVErrDrmLicenseExpired(-33)" and -141 gives "Unknown(-141)".
        return errorNameStr + "(" + aErrCode + ")";
    }
    
}
