package jp.solvolin.blog.api;

// 定数
public class Constants
{
    // TRUEを表す値
    public static final Boolean TRUE_VALUE = true;
}
