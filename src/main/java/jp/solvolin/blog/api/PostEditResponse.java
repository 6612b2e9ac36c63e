package jp.solvolin.blog.api;

/**
 * 記事更新API応答
 */
public class PostEditResponse extends PostResponse {
}
