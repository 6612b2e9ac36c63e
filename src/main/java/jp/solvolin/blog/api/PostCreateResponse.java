package jp.solvolin.blog.api;

/**
 * 記事作成API応答
 */
public class PostCreateResponse extends PostResponse {
}
