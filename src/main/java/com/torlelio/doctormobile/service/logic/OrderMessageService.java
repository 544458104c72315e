/*
 * Keeps order messages in the local greenDAO store through the injected daoManager, filtered and
 * sorted by scheduleTime. The queries use inclusive bounds (between, ge), while the cleanup uses a
 * strict lt. A message scheduled exactly at the cutoff is therefore kept by
 * clearPastDateOrderMessages and still found by findOrderMessagesAfterTimestamp. Read state is an
 * int, with 0 queried as unread and 1 written once read.
 */
package com.torlelio.doctormobile.service.logic;

import com.torlelio.doctormobile.dao.OrderMessage;
import com.torlelio.doctormobile.dao.OrderMessageDao;
import com.torlelio.doctormobile.manager.GreenDaoManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class OrderMessageService {

    @Bean
    GreenDaoManager daoManager;

    public List<OrderMessage> listOrderMessage() {
        QueryBuilder<OrderMessage> qb = daoManager.getDaoSession().getOrderMessageDao().queryBuilder();
        // The latest scheduleTime comes first.
        qb.orderDesc(OrderMessageDao.Properties.ScheduleTime);
        return qb.list();
    }

    public void saveOrderMessage(OrderMessage orderMessage) {
        daoManager.getDaoSession().getOrderMessageDao().insert(orderMessage);
    }

    public void saveOrderMessages(List<OrderMessage> orderList){
        daoManager.getDaoSession().getOrderMessageDao().insertInTx(orderList);
    }

    public List<OrderMessage> findOrderMessagesInValidDuration(long startTime, long endTime) {
        QueryBuilder<OrderMessage> qb = daoManager.getDaoSession().getOrderMessageDao().queryBuilder();
        // BETWEEN includes both ends, so messages scheduled exactly at startTime or endTime are
        // returned.
        qb.where(OrderMessageDao.Properties.ScheduleTime.between(startTime, endTime));
        return qb.list();
    }

    /**
     * 查询时间戳之后的通知
     * @param timestamp
     * @return
     */
    public List<OrderMessage> findOrderMessagesAfterTimestamp(long timestamp) {
        QueryBuilder<OrderMessage> qb = daoManager.getDaoSession().getOrderMessageDao().queryBuilder();
        qb.where(OrderMessageDao.Properties.ScheduleTime.ge(timestamp));
        return qb.list();
    }

    /**
     * 查询时间戳之后的未读通知
     * @param timestamp
     * @return
     */
    public List<OrderMessage> findUnreadOrderMessagesAfterTimestamp(long timestamp) {
        QueryBuilder<OrderMessage> qb = daoManager.getDaoSession().getOrderMessageDao().queryBuilder();
        // Both conditions must hold: the message is scheduled at or after timestamp, and isRead
        // equals 0.
        qb.where(OrderMessageDao.Properties.ScheduleTime.ge(timestamp), OrderMessageDao.Properties.IsRead.eq(0));
        return qb.list();
    }

    public void clearPastDateOrderMessages(long timestamp){
        QueryBuilder<OrderMessage> qb = daoManager.getDaoSession().getOrderMessageDao().queryBuilder();
        qb.where(OrderMessageDao.Properties.ScheduleTime.lt(timestamp));
        List<OrderMessage> orderList = qb.list();
        // Past messages are removed with one delete call per message through the session.
        for(int i=0;orderList!=null&&i<orderList.size();i++){
            daoManager.getDaoSession().delete(orderList.get(i));
        }
    }

    public void modifyOrderMessageReadStatus()
    {
        QueryBuilder<OrderMessage> qb = daoManager.getDaoSession().getOrderMessageDao().queryBuilder();
        qb.where(OrderMessageDao.Properties.IsRead.eq(0));
        List<OrderMessage> orderList = qb.list();
        // Every unread message, whatever its scheduleTime, is set to 1 and updated row by row.
        for(int i=0;orderList!=null&&i<orderList.size();i++){
            OrderMessage orderMessage = orderList.get(i);
            orderMessage.setIsRead(1);
            daoManager.getDaoSession().getOrderMessageDao().update(orderMessage);
        }
    }
}
