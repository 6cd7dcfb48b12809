package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.isdk.model.JsonWrapper;

/**
 * 계정 서비스 인터페이스
 */
public interface AccountService {
    
    /**
     * 서비스 설정을 가져옵니다.
     * @param callback 완료 콜백
     */
    void fetchConfig(Callback<JsonWrapper> callback);
    
    /**
     * 계정 키를 설정합니다.
     * @param entityId 엔티티 ID
     * @param callback 완료 콜백
     */
    void setAccountKey(String entityId, Callback<Void> callback);
    
    /**
     * 계정 상태를 설정합니다.
     * @param entityId 엔티티 ID
     * @param state 계정 상태
     * @param value 상태 값
     * @param callback 완료 콜백
     */
    void setAccountStatus(String entityId, String state, int value, Callback<Void> callback);
    
    /**
     * 계정 정보를 조회합니다.
     * @param entityId 엔티티 ID
     * @param token 액세스 토큰
     * @param callback 완료 콜백
     */
    void fetchAccountInfo(String entityId, String token, Callback<Stage> callback);
    
    /**
     * 계정 이메일을 업데이트합니다.
     * @param newEmail 새 이메일
     * @param oldEmail 이전 이메일
     * @param token 토큰
     * @param callback 완료 콜백
     */
    void updateAccountEmail(String newEmail, String oldEmail, String token, Callback<Void> callback);
    
    /**
     * 계정 이름을 업데이트합니다.
     * @param country 국가
     * @param userName 사용자명
     * @param token 토큰
     * @param otp OTP
     * @param callback 완료 콜백
     */
    void updateAccountName(String country, String userName, String token, String otp, Callback<Void> callback);
    
    /**
     * 계정 프로필을 업데이트합니다.
     * @param country 국가
     * @param userName 사용자명
     * @param email 이메일
     * @param firstName 이름
     * @param lastName 성
     * @param middleName 중간 이름
     * @param nickName 닉네임
     * @param displayName 표시 이름
     * @param callback 완료 콜백
     */
    void updateAccountProfile(String country, String userName, String email, String firstName, String lastName, String middleName, String nickName, String displayName, Callback<Void> callback);
    
    /**
     * 계정 설정을 업데이트합니다.
     * @param locale 로케일
     * @param use24HourTime 24시간 형식 사용 여부
     * @param country 국가
     * @param timezone 시간대
     * @param displayCountryInfo 국가 정보 표시 여부
     * @param callback 완료 콜백
     */
    void updateAccountSettings(String locale, String use24HourTime, String country, String timezone, boolean displayCountryInfo, Callback<Void> callback);
    
    /**
     * 계정 전화번호를 업데이트합니다.
     * @param country 국가
     * @param shareAllUsers 모든 사용자와 공유 여부
     * @param value 값
     * @param type 유형
     * @param callback 완료 콜백
     */
    void updateAccountPhone(String country, boolean shareAllUsers, String value, String type, Callback<Void> callback);
    
    /**
     * 계정 주소를 업데이트합니다.
     * @param country 국가
     * @param hideAddressFromOthers 다른 사용자에게 주소 숨김 여부
     * @param city 도시
     * @param state 주소1
     * @param street 주소2
     * @param zipcode 우편번호
     * @param region 지역
     * @param callback 완료 콜백
     */
    void updateAccountAddress(String country, boolean hideAddressFromOthers, String city, String state, String street, String zipcode, String region, Callback<Void> callback);
    
    /**
     * 계정 상세 정보를 업데이트합니다.
     * @param address 주소 정보
     * @param shared 공유 여부
     * @param city 도시
     * @param company 회사
     * @param country 국가
     * @param department 부서
     * @param title 제목
     * @param zipcode 우편번호
     * @param callback 완료 콜백
     */
    void updateAccountDetails(String address, boolean shared, String city, String company, String country, String department, String title, String zipcode, Callback<Void> callback);
    
    /**
     * SSO 계정 목록을 조회합니다.
     * @param callback 완료 콜백
     */
    void listAccounts(Callback<SsoOption> callback);
    
    /**
     * 계정을 삭제합니다.
     * @param binderId 바인더 ID
     * @param callback 완료 콜백
     */
    void deleteAccount(String binderId, Callback<Void> callback);
    
    /**
     * 계정 우선순위를 설정합니다.
     * @param objectId 객체 ID
     * @param entityId 엔티티 ID
     * @param value 우선순위 값
     * @param callback 완료 콜백
     */
    void setAccountPriority(String objectId, String entityId, int value, Callback<Void> callback);
    
    /**
     * 외부 계정을 조회합니다.
     * @param userId 사용자 ID
     * @param email 이메일
     * @param callback 완료 콜백
     */
    void lookupAccount(String userId, String email, Callback<Stage> callback);
    
    /**
     * 외부 계정을 연결합니다.
     * @param firstName 이름
     * @param email 이메일
     * @param callback 완료 콜백
     */
    void linkAccount(String firstName, String email, Callback<Void> callback);

    /**
     * Logs in the user with this unique id through a token issued for it.
     */
    void loginWithUniqueId(String uniqueId, String token, String uniqueURLSuffix, String orgId, Callback<Void> callback);
}
