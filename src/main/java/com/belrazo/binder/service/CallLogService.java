package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserCallLog;

import java.util.List;

/**
 * Call Log Service Interface
 */
public interface CallLogService {
    
    // 🔧 **기본 call log 관리**
    void setUserAndListener(User2 user, CallLogListener listener);
    /**
     * One-shot fetch; unlike subscribeCallLogs it does not register for later updates.
     */
    void listCallLogs(Callback<List<UserCallLog>> callback);
    /**
     * Keeps a subscription open: the first result goes to the callback, later changes to the
     * listener set by setUserAndListener.
     */
    void subscribeCallLogs(Callback<List<UserCallLog>> callback);
    void createCallLog(CallLogRequest request, Callback<UserCallLog> callback);
    /**
     * Changes only the status of an existing log.
     */
    void updateCallLogStatus(UserCallLog log, int status, Callback<Void> callback);
    
    // 🔧 **확장된 call log 관리**
    /**
     * 통화 상세 정보로 call log 업데이트
     * @param log Call log 객체
     * @param callStatus 통화 상태
     * @param sessionKey 세션 키
     * @param boardId 보드 ID
     * @param callback 결과 콜백
     */
    void updateCallLogDetails(UserCallLog log, int callStatus, String sessionKey, String boardId, Callback<Void> callback);
    
    
    // 🔧 **lifecycle 관리**
    void cleanup();
    
    // 🔧 **CallLogRequest 클래스**
    public static class CallLogRequest {
        /**
         * Numeric fields are always sent; string fields are sent only when not empty.
         */
        public int callType;              // 통화 타입
        public int callStatus;            // 통화 상태
        public String boardId;            // 보드 ID
        public String sessionKey;         // 세션 키
        public String peerUserId;         // 상대방 사용자 ID
        public int clientType;            // 클라이언트 타입
        public int peerClientType;        // 상대방 클라이언트 타입
        public String peerSipAddress;     // 상대방 SIP 주소
    }

    /**
     * Call Log 이벤트 리스너 인터페이스
     */
    public interface CallLogListener {
        void onUserCallLogsCreated(List<UserCallLog> callLogs);
        void onUserCallLogsUpdated(List<UserCallLog> callLogs);
        void onUserCallLogsDeleted(List<UserCallLog> callLogs);
    }
}
