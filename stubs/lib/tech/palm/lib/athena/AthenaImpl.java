// Stand-in for the Athena analytics client: each event goes to the log while analytics is enabled.
package tech.palm.lib.athena;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;

public class AthenaImpl {
    public static AthenaImpl instance;

    public final Context context;
    public final SharedPreferences prefs;

    public AthenaImpl(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("athena", Context.MODE_PRIVATE);
    }

    public static synchronized AthenaImpl getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new AthenaImpl(app);
        }
        return instance;
    }

    public void enableAthena(boolean enable) {
        prefs.edit().putBoolean("enabled", enable).apply();
    }

    // Country code picked by the user, else the one first given
    public String getCurrentCode() {
        return prefs.getString("select_code", prefs.getString("pre_code", ""));
    }

    public void savePreCountryCode(String code) {
        prefs.edit().putString("pre_code", code).apply();
        track("savePreCountryCode", code);
    }

    public void saveSelectCountryCode(String code) {
        prefs.edit().putString("select_code", code).apply();
        track("saveSelectCountryCode", code);
    }

    public void track(String event, Object... args) {
        if (prefs.getBoolean("enabled", true)) {
            Log.d("com.palm.id.log", "athena " + event + " " + (args == null ? "[null]" : Arrays.toString(args)));
        }
    }

    public void accountFillCl(Object... args) {
        track("accountFillCl", args);
    }

    public void accountSecurityShow(Object... args) {
        track("accountSecurityShow", args);
    }

    public void addAccountCl(Object... args) {
        track("addAccountCl", args);
    }

    public void addEmergencyAddCl(Object... args) {
        track("addEmergencyAddCl", args);
    }

    public void addEmergencyResult(Object... args) {
        track("addEmergencyResult", args);
    }

    public void addEmergencySelectCl(Object... args) {
        track("addEmergencySelectCl", args);
    }

    public void addEmergencyShow(Object... args) {
        track("addEmergencyShow", args);
    }

    public void addHeadAccountId(Object... args) {
        track("addHeadAccountId", args);
    }

    public void addressAddCl(Object... args) {
        track("addressAddCl", args);
    }

    public void addressDetailCl(Object... args) {
        track("addressDetailCl", args);
    }

    public void addressEditCl(Object... args) {
        track("addressEditCl", args);
    }

    public void addressShow(Object... args) {
        track("addressShow", args);
    }

    public void agreementUpBtCl(Object... args) {
        track("agreementUpBtCl", args);
    }

    public void agreementUpLnCl(Object... args) {
        track("agreementUpLnCl", args);
    }

    public void agreementUpShow(Object... args) {
        track("agreementUpShow", args);
    }

    public void authorizeCl(Object... args) {
        track("authorizeCl", args);
    }

    public void bindEnd(Object... args) {
        track("bindEnd", args);
    }

    public void bindFacebookCl(Object... args) {
        track("bindFacebookCl", args);
    }

    public void bindGoogleCl(Object... args) {
        track("bindGoogleCl", args);
    }

    public void bindMailCl(Object... args) {
        track("bindMailCl", args);
    }

    public void bindNotiCl(Object... args) {
        track("bindNotiCl", args);
    }

    public void bindNotiShow(Object... args) {
        track("bindNotiShow", args);
    }

    public void bindPhoneCl(Object... args) {
        track("bindPhoneCl", args);
    }

    public void bindShow(Object... args) {
        track("bindShow", args);
    }

    public void bindStart(Object... args) {
        track("bindStart", args);
    }

    public void bingTpResult(Object... args) {
        track("bingTpResult", args);
    }

    public void canNotModifyIdShow(Object... args) {
        track("canNotModifyIdShow", args);
    }

    public void changePwdCl(Object... args) {
        track("changePwdCl", args);
    }

    public void changePwdResult(Object... args) {
        track("changePwdResult", args);
    }

    public void changePwdShow(Object... args) {
        track("changePwdShow", args);
    }

    public void deAddressCl(Object... args) {
        track("deAddressCl", args);
    }

    public void deleteDataEnd(Object... args) {
        track("deleteDataEnd", args);
    }

    public void deleteDataFailShow(Object... args) {
        track("deleteDataFailShow", args);
    }

    public void deleteDataNextCl(Object... args) {
        track("deleteDataNextCl", args);
    }

    public void deleteDataShow(Object... args) {
        track("deleteDataShow", args);
    }

    public void emergencyInformationCl(Object... args) {
        track("emergencyInformationCl", args);
    }

    public void exitMyInfo(Object... args) {
        track("exitMyInfo", args);
    }

    public void exitSetPwdPopCl(Object... args) {
        track("exitSetPwdPopCl", args);
    }

    public void exitSetPwdPopShow(Object... args) {
        track("exitSetPwdPopShow", args);
    }

    public void forgotPasswordCl(Object... args) {
        track("forgotPasswordCl", args);
    }

    public void forgotPasswordShow(Object... args) {
        track("forgotPasswordShow", args);
    }

    public void getSmsCl(Object... args) {
        track("getSmsCl", args);
    }

    public void getSmsResult(Object... args) {
        track("getSmsResult", args);
    }

    public void hcNetworkInvalidShow(Object... args) {
        track("hcNetworkInvalidShow", args);
    }

    public void hcNormalQuesCl(Object... args) {
        track("hcNormalQuesCl", args);
    }

    public void helpCenterShow(Object... args) {
        track("helpCenterShow", args);
    }

    public void identityVerifyShow(Object... args) {
        track("identityVerifyShow", args);
    }

    public void introduceEntranceCl(Object... args) {
        track("introduceEntranceCl", args);
    }

    public void loginByTPButtonCl(Object... args) {
        track("loginByTPButtonCl", args);
    }

    public void loginEnd(Object... args) {
        track("loginEnd", args);
    }

    public void loginStart(Object... args) {
        track("loginStart", args);
    }

    public void logoutCl(Object... args) {
        track("logoutCl", args);
    }

    public void logoutNextCl(Object... args) {
        track("logoutNextCl", args);
    }

    public void logoutResult(Object... args) {
        track("logoutResult", args);
    }

    public void logoutVerifyNextCl(Object... args) {
        track("logoutVerifyNextCl", args);
    }

    public void modifyAddresResult(Object... args) {
        track("modifyAddresResult", args);
    }

    public void modifyAutographCl(Object... args) {
        track("modifyAutographCl", args);
    }

    public void modifyAutographResult(Object... args) {
        track("modifyAutographResult", args);
    }

    public void modifyBirthdayCl(Object... args) {
        track("modifyBirthdayCl", args);
    }

    public void modifyBirthdayResult(Object... args) {
        track("modifyBirthdayResult", args);
    }

    public void modifyIdCl(Object... args) {
        track("modifyIdCl", args);
    }

    public void modifyIdResult(Object... args) {
        track("modifyIdResult", args);
    }

    public void modifyMccCl(Object... args) {
        track("modifyMccCl", args);
    }

    public void modifyMccShow(Object... args) {
        track("modifyMccShow", args);
    }

    public void modifyNameCl(Object... args) {
        track("modifyNameCl", args);
    }

    public void modifyNameResult(Object... args) {
        track("modifyNameResult", args);
    }

    public void modifyNicknameCl(Object... args) {
        track("modifyNicknameCl", args);
    }

    public void modifyNicknameResult(Object... args) {
        track("modifyNicknameResult", args);
    }

    public void modifyPasswordCl(Object... args) {
        track("modifyPasswordCl", args);
    }

    public void modifyPhotoResult(Object... args) {
        track("modifyPhotoResult", args);
    }

    public void modifyRegionResult(Object... args) {
        track("modifyRegionResult", args);
    }

    public void modifySexualCl(Object... args) {
        track("modifySexualCl", args);
    }

    public void modifySexualResult(Object... args) {
        track("modifySexualResult", args);
    }

    public void myAccountIdCl(Object... args) {
        track("myAccountIdCl", args);
    }

    public void myAddressCl(Object... args) {
        track("myAddressCl", args);
    }

    public void myAutographCl(Object... args) {
        track("myAutographCl", args);
    }

    public void myBirthdayCl(Object... args) {
        track("myBirthdayCl", args);
    }

    public void myGenderCl(Object... args) {
        track("myGenderCl", args);
    }

    public void myInfoShow(Object... args) {
        track("myInfoShow", args);
    }

    public void myNameCl(Object... args) {
        track("myNameCl", args);
    }

    public void myNicknameCl(Object... args) {
        track("myNicknameCl", args);
    }

    public void myPhotoCl(Object... args) {
        track("myPhotoCl", args);
    }

    public void networkInvalidShow(Object... args) {
        track("networkInvalidShow", args);
    }

    public void noPasswordCl(Object... args) {
        track("noPasswordCl", args);
    }

    public void noPasswordShow(Object... args) {
        track("noPasswordShow", args);
    }

    public void oldUserLoginSuccessShow(Object... args) {
        track("oldUserLoginSuccessShow", args);
    }

    public void pcNetworkInvalidShow(Object... args) {
        track("pcNetworkInvalidShow", args);
    }

    public void pcPrivacyPolicyCl(Object... args) {
        track("pcPrivacyPolicyCl", args);
    }

    public void pcUserAgreementCl(Object... args) {
        track("pcUserAgreementCl", args);
    }

    public void photoFromCl(Object... args) {
        track("photoFromCl", args);
    }

    public void photoFromShow(Object... args) {
        track("photoFromShow", args);
    }

    public void picVerifyCl(Object... args) {
        track("picVerifyCl", args);
    }

    public void picVerifyWrongShow(Object... args) {
        track("picVerifyWrongShow", args);
    }

    public void pidIntroduceShow(Object... args) {
        track("pidIntroduceShow", args);
    }

    public void privacyCenterShow(Object... args) {
        track("privacyCenterShow", args);
    }

    public void privacyPolicyCl(Object... args) {
        track("privacyPolicyCl", args);
    }

    public void reloginBySmsShow(Object... args) {
        track("reloginBySmsShow", args);
    }

    public void remoteConfigReceived(Object... args) {
        track("remoteConfigReceived", args);
    }

    public void removeDataShow(Object... args) {
        track("removeDataShow", args);
    }

    public void resetByEmailCl(Object... args) {
        track("resetByEmailCl", args);
    }

    public void resetByEmailNextCl(Object... args) {
        track("resetByEmailNextCl", args);
    }

    public void resetByEmailShow(Object... args) {
        track("resetByEmailShow", args);
    }

    public void resetByEmailVerifyNextCl(Object... args) {
        track("resetByEmailVerifyNextCl", args);
    }

    public void resetByPhoneCl(Object... args) {
        track("resetByPhoneCl", args);
    }

    public void resetByPhoneNextCl(Object... args) {
        track("resetByPhoneNextCl", args);
    }

    public void resetByPhoneShow(Object... args) {
        track("resetByPhoneShow", args);
    }

    public void resetByPhoneVerifyNextCl(Object... args) {
        track("resetByPhoneVerifyNextCl", args);
    }

    public void resetFinish(Object... args) {
        track("resetFinish", args);
    }

    public void resetPasswordCl(Object... args) {
        track("resetPasswordCl", args);
    }

    public void resetPasswordShow(Object... args) {
        track("resetPasswordShow", args);
    }

    public void securityNotiCl(Object... args) {
        track("securityNotiCl", args);
    }

    public void smsExceedShow(Object... args) {
        track("smsExceedShow", args);
    }

    public void smsFillEnd(Object... args) {
        track("smsFillEnd", args);
    }

    public void smsSentShow(Object... args) {
        track("smsSentShow", args);
    }

    public void thirdPartyAccountShow(Object... args) {
        track("thirdPartyAccountShow", args);
    }

    public void ucAccountSecurityCl(Object... args) {
        track("ucAccountSecurityCl", args);
    }

    public void ucCloudCl(Object... args) {
        track("ucCloudCl", args);
    }

    public void ucEleInsuranceCl(Object... args) {
        track("ucEleInsuranceCl", args);
    }

    public void ucHelpCl(Object... args) {
        track("ucHelpCl", args);
    }

    public void ucModifyPhotoCl(Object... args) {
        track("ucModifyPhotoCl", args);
    }

    public void ucPersonalInfoCl(Object... args) {
        track("ucPersonalInfoCl", args);
    }

    public void ucPhotoDenyPopCl(Object... args) {
        track("ucPhotoDenyPopCl", args);
    }

    public void ucPrivacyCl(Object... args) {
        track("ucPrivacyCl", args);
    }

    public void userAgreementCl(Object... args) {
        track("userAgreementCl", args);
    }

    public void userCenterShow(Object... args) {
        track("userCenterShow", args);
    }

    public void verifyAccountShow(Object... args) {
        track("verifyAccountShow", args);
    }

    public void verifyPasswordResult(Object... args) {
        track("verifyPasswordResult", args);
    }
}
