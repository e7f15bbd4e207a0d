package app.account.sdk.core.api.request;

// 登录页挂起的请求（LoginPresenter.pendingRequest 只声明了它的类型）
public class PendingRequest {
}
