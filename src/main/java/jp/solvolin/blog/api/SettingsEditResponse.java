package jp.solvolin.blog.api;

/**
 * 設定更新API応答
 */
public class SettingsEditResponse extends ApiResponse {
}
