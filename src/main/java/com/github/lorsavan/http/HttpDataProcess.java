/*
 * Runs Retrofit calls asynchronously for an MVP view and routes the outcome. A body that arrives
 * with a 2xx code and a status of "true" hands its payload to the caller's Action. Any other
 * response shows the view's error view, and a transport failure shows its reload view. doBean and
 * doListBean follow the same steps and differ only in the wrapper type and the field they read.
 */
package com.github.lorsavan.http;

import com.github.mvp.bean.ServerBean;
import com.github.mvp.bean.ServerListBean;
import com.github.mvp.mvpInterface.MvpInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 对单独数据 或者列表数据处理
 */
public class HttpDataProcess<V extends MvpInterface.ViewInterface> {
    /**
     * view层Activity 为view
     */
    private V mView;

    public HttpDataProcess(V mView){
        this.mView = mView;
    }

    /**
     * Receives only the unwrapped payload; no failure path calls it.
     */
    public interface Action<R>{
        void onResult(R body);
    }

    public  <T> void doBean(Call<ServerBean<T>> call, final Action<T> action){
        call.enqueue(new Callback<ServerBean<T>>() {
            @Override
            public void onResponse(Call<ServerBean<T>> call, Response<ServerBean<T>> response) {
                // Retrofit gives a null body for responses outside 2xx, so those go straight to
                // the error view in the last branch.
                ServerBean<T> serverBean = response.body();
                if (serverBean != null ){
                    if (response.code() >= 200 && response.code() < 300){
                        // Success needs the status to equal the exact string "true"; any other
                        // value, e.g. "false", shows the error view instead.
                        if (serverBean.getStatus().equals("true")){
                            action.onResult(serverBean.getParam());
                        }else{
                            mView.getStatusController().showErrorView();
                        }
                    }else{
                        mView.getStatusController().showErrorView();
                    }
                }else{
                    mView.getStatusController().showErrorView();
                }
            }

            @Override
            public void onFailure(Call<ServerBean<T>> call, Throwable t) {
                // Retrofit calls onFailure for network errors and for failures to build or convert
                // the response, so those offer a reload instead of an error.
                mView.getStatusController().showReloadView();
            }
        });
    }

    /**
     * Same flow as doBean, but the action receives the list from getData.
     */
    public  <T> void doListBean(Call<ServerListBean<T>> call, final Action<List<T>> action){
        call.enqueue(new Callback<ServerListBean<T>>() {
            @Override
            public void onResponse(Call<ServerListBean<T>> call, Response<ServerListBean<T>> response) {
                ServerListBean<T> serverBean = response.body();
                if (serverBean != null ){
                    if (response.code() >= 200 && response.code() < 300){
                        if (serverBean.getStatus().equals("true")){
                            action.onResult(serverBean.getData());
                        }else{
                            mView.getStatusController().showErrorView();
                        }
                    }else{
                        mView.getStatusController().showErrorView();
                    }
                }else{
                    mView.getStatusController().showErrorView();
                }
            }

            @Override
            public void onFailure(Call<ServerListBean<T>> call, Throwable t) {
                mView.getStatusController().showReloadView();
            }
        });
    }
}
