/*
 * Abstract base fragment extending RxLifecycle's support RxFragment, adding nothing itself.
 */
package jp.solvolin.blog.fragment;

public abstract class BaseFragment extends com.trello.rxlifecycle.components.support.RxFragment {
}
