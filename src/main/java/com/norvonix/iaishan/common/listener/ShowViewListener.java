package com.norvonix.iaishan.common.listener;

/**
 * Row actions raised by a list adapter; position is the index of the item in the adapter.
 */
public interface ShowViewListener {
    //收藏事件
    void onCollectClick(int position);
    //赞事件
    void onGoodClik(int position);
    //点击回复 和 更多点击
    void onCommentClick(int position, String title, long flag);
    //分享点击
    void onShareClick(int position);
    //下载点击
    void onDownLoadClick(int position);
    //删除点击
    void onDeleteClick(int position);
    //打开关闭视频
    void onOpenVideoClick(int position);
    //查看更多
    void onMoreClick(int position);
}
