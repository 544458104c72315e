/*
 * Local chat storage over greenDAO: TalkSession rows looked up by customer id (Cid), their
 * TalkDetail messages, CustomerContact rows and an ordered QuickReply list. Incoming ChatSession
 * objects are converted by ChatDataConverter. Each is merged with any stored session for the same
 * Cid so unread counts add up, then written with its messages, and saveNewCustomerContact adds or
 * completes the matching contact. Later calls find a session by Cid with unique() to change its
 * end time, unread count or last text, and page messages back by id. Every method goes through
 * daoManager, which must be set before any call.
 */
package com.torlelio.doctormobile.service.logic;

import android.content.Context;
import android.text.TextUtils;

import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.dao.CustomerContactDao;
import com.torlelio.doctormobile.dao.QuickReply;
import com.torlelio.doctormobile.dao.QuickReplyDao;
import com.torlelio.doctormobile.dao.TalkDetail;
import com.torlelio.doctormobile.dao.TalkDetailDao;
import com.torlelio.doctormobile.dao.TalkSession;
import com.torlelio.doctormobile.dao.TalkSessionDao;
import com.torlelio.doctormobile.manager.GreenDaoManager;
import com.torlelio.doctormobile.model.ChatSession;
import com.torlelio.doctormobile.model.converter.ChatDataConverter;
import com.torlelio.doctormobile.operator.ChatImageManager;
import com.torlelio.doctormobile.operator.SoundRecorder;
import com.torlelio.doctormobile.util.DisplayUtils;
import com.torlelio.doctormobile.util.FileUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class SessionService {

    /**
     * Source of the DaoSession for every query here; SessionService_ assigns it in init_.
     */
    @Bean
    GreenDaoManager daoManager;

    /**
     * Newest first by Dateline, so a session touched by modifySessionLastTalk moves to the top.
     */
    public List<TalkSession> listChatSession() {
        QueryBuilder<TalkSession> qb = daoManager.getDaoSession().getTalkSessionDao().queryBuilder();
        qb.orderDesc(TalkSessionDao.Properties.Dateline);
        return qb.list();
    }

    /**
     * Batch form of saveUpdateSession: sessions go into one transaction and all converted messages
     * into a second, and the returned map gives each user id its converted messages. The lookup
     * reads the database before either write, so if two entries share a user id, each merges with
     * the stored row and the map keeps the later list.
     */
    public Map<Integer, List<TalkDetail>> saveUpdateSessions(List<ChatSession> sessions) {
        TalkSessionDao talkSessionDao = daoManager.getDaoSession().getTalkSessionDao();
        TalkDetailDao talkDetailDao = daoManager.getDaoSession().getTalkDetailDao();

        List<TalkSession> talkSessions = new ArrayList<TalkSession>();
        List<TalkDetail> talkDetails = new ArrayList<TalkDetail>();
        Map<Integer, List<TalkDetail>> map = new HashMap<Integer, List<TalkDetail>>();

        for (ChatSession s : sessions) {
            TalkSession ts = ChatDataConverter.convertChatSession(s);
            List<TalkDetail> details = ChatDataConverter.convertChatMessages(s.getSessionId(), s.getUserId(), s.getMessages());
            QueryBuilder<TalkSession> qb = talkSessionDao.queryBuilder();
            qb.where(TalkSessionDao.Properties.Cid.eq(s.getUserId()));
            if (qb.unique() != null) {
                TalkSession oldSession = qb.unique();
                // Reusing the stored id makes insertOrReplaceInTx overwrite that row instead of
                // adding one; for example, stored unread 3 plus incoming 2 gives 5.
                ts.setId(oldSession.getId());
                ts.setUnread(oldSession.getUnread() + ts.getUnread());
                saveNewCustomerContact(s);
            } else {
                saveNewCustomerContact(s);
            }
            map.put(s.getUserId(), details);
            talkSessions.add(ts);
            talkDetails.addAll(details);
        }

        // Sessions may replace existing rows, but details are always plain inserts, so each call
        // appends messages.
        talkSessionDao.insertOrReplaceInTx(talkSessions);
        talkDetailDao.insertInTx(talkDetails);

        return map;
    }

    /**
     * Single-session form of saveUpdateSessions: it merges with any stored session for the same
     * user id, then runs the contact check, then writes the session and inserts its messages.
     */
    public void saveUpdateSession(ChatSession chatSession) {
        TalkSessionDao talkSessionDao = daoManager.getDaoSession().getTalkSessionDao();

        TalkSession talkSession = ChatDataConverter.convertChatSession(chatSession);
        QueryBuilder<TalkSession> qb = talkSessionDao.queryBuilder();
        qb.where(TalkSessionDao.Properties.Cid.eq(chatSession.getUserId()));
        if (qb.unique() != null) {
            TalkSession oldSession = qb.unique();
            talkSession.setId(oldSession.getId());
            talkSession.setUnread(oldSession.getUnread() + talkSession.getUnread());
        }
        saveNewCustomerContact(chatSession);
        talkSessionDao.insertOrReplaceInTx(talkSession);

        TalkDetailDao talkDetailDao = daoManager.getDaoSession().getTalkDetailDao();
        List<TalkDetail> talkDetails = ChatDataConverter.convertChatMessages(chatSession.getSessionId(), chatSession.getUserId(), chatSession.getMessages());
        talkDetailDao.insertInTx(talkDetails);

    }

    // 如果本地不存在该联系人，则插入该联系人
    private void saveNewCustomerContact(ChatSession s) {
        // Skipped only when the patient id is exactly "0"; a null or empty patient id still goes
        // on.
        if (TextUtils.isEmpty(s.getPatientId()) || !s.getPatientId().equals("0")) {
            CustomerContactDao dao = daoManager.getDaoSession().getCustomerContactDao();
            QueryBuilder<CustomerContact> qb = dao.queryBuilder();
            // A customer may have several contacts, one per patient id, so this fetches all of
            // them.
            qb.where(CustomerContactDao.Properties.CustomerId.eq(s.getUserId()));
            List<CustomerContact> list = qb.list();
            if (list.size() != 0) {
                // Each element ends the loop with a break when it matches or can be completed; an
                // element that matches none of the cases lets the walk continue.
                for (int i = 0; i < list.size(); i++) {
                    CustomerContact c = list.get(i);
                    //如果本地和新联系人同一个注册用户有就诊医生,且都有就诊医生信息，不需对联系人修改
                    //如果本地和新联系人同一个注册用户却没有就诊医生ID,且都没有就诊医生信息
                    if ((!TextUtils.isEmpty(c.getPatientId()) && !TextUtils.isEmpty(s.getPatientId()) && c.getPatientId().equals(s.getPatientId())) || (TextUtils.isEmpty(c.getPatientId()) && TextUtils.isEmpty(s.getPatientId())))
                        break;
                    //本地有就诊医生信息，新联系人没有，不需添加
                    if (!TextUtils.isEmpty(c.getPatientId()) && TextUtils.isEmpty(s.getPatientId()))
                        break;
                    //本地没有就诊医生信息，新联系人有，更改该联系人就诊信息
                    if (TextUtils.isEmpty(c.getPatientId()) && !TextUtils.isEmpty(s.getPatientId())) {
                        // Completes the first stored contact that has no patient id with the
                        // incoming patient id, name and avatar, instead of adding a row.
                        c.setPatientId(s.getPatientId());
                        c.setName(s.getUserName());
                        c.setAvatar(s.getAvatar());
                        dao.update(c);
                        break;
                    }
                    //遍历到最后一个仍未找到该就诊信息,添加该就诊联系人
                    if (i == list.size() - 1) {
                        CustomerContact customerContact = new CustomerContact();
                        // A null id lets greenDAO assign the row id on insert.
                        customerContact.setId(null);
                        customerContact.setGroupId(0);
                        customerContact.setCustomerId(s.getUserId());
                        customerContact.setPatientId(s.getPatientId());
                        customerContact.setName(s.getUserName());
                        customerContact.setAvatar(s.getAvatar());
                        customerContact.setNoteName("");
                        customerContact.setDescription("");
                        dao.insert(customerContact);
                    }
                }
            } else {
                // No contact yet for this customer: insert one with group 0 and empty note name
                // and description, the same fields the loop branch sets.
                CustomerContact customerContact = new CustomerContact();
                customerContact.setId(null);
                customerContact.setGroupId(0);
                customerContact.setCustomerId(s.getUserId());
                customerContact.setPatientId(s.getPatientId());
                customerContact.setName(s.getUserName());
                customerContact.setAvatar(s.getAvatar());
                customerContact.setNoteName("");
                customerContact.setDescription("");
                dao.insert(customerContact);
            }
        }
    }

    /**
     * The key is the TalkSession primary key, not a customer id; only the session row is deleted
     * here.
     */
    public void removeSession(long key) {
        TalkSessionDao talkSessionDao = daoManager.getDaoSession().getTalkSessionDao();
        talkSessionDao.deleteByKey(key);
    }

    /**
     * Does nothing when no session has this Cid.
     */
    public void modifyChatSessionEndTime(int customerId, Date endTime) {
        TalkSessionDao talkSessionDao = daoManager.getDaoSession().getTalkSessionDao();
        QueryBuilder<TalkSession> qb = talkSessionDao.queryBuilder();
        qb.where(TalkSessionDao.Properties.Cid.eq(customerId));
        TalkSession ts = qb.unique();

        if (ts != null) {
            ts.setEndtime(endTime);
            talkSessionDao.update(ts);
        }
    }

    /**
     * Returns null when no session has this Cid.
     */
    public TalkSession getTalkSession(int customerId) {
        TalkSessionDao talkSessionDao = daoManager.getDaoSession().getTalkSessionDao();
        QueryBuilder<TalkSession> qb = talkSessionDao.queryBuilder();
        qb.where(TalkSessionDao.Properties.Cid.eq(customerId));
        TalkSession ts = qb.unique();
        return ts;
    }

    /**
     * Sets the stored unread count to 0; does nothing when no session exists.
     */
    public void clearSessionUnread(int customerId) {
        TalkSessionDao talkSessionDao = daoManager.getDaoSession().getTalkSessionDao();
        QueryBuilder<TalkSession> qb = talkSessionDao.queryBuilder();
        qb.where(TalkSessionDao.Properties.Cid.eq(customerId));
        TalkSession ts = qb.unique();
        if (ts != null) {
            ts.setUnread(0);
            talkSessionDao.update(ts);
        }
    }

    /**
     * The stored last text is DisplayUtils' rendering of the content for the given type, and
     * Dateline is set to now so the session sorts first in listChatSession.
     */
    public void modifySessionLastTalk(int customerId, String    content, int type) {
        String lastTalk = DisplayUtils.convertChatMessage(content,type);

        TalkSessionDao sessionDao = daoManager.getDaoSession().getTalkSessionDao();
        QueryBuilder<TalkSession> qb = sessionDao.queryBuilder();
        qb.where(TalkSessionDao.Properties.Cid.eq(customerId));
        TalkSession s = qb.unique();
        if (s != null) {
            s.setLasttalk(lastTalk);
            s.setDateline(new Date());
            sessionDao.update(s);
        }
    }

    /**
     * Pages backwards by id. lastId 0 returns the newest pageSize messages; otherwise only ids
     * below lastId. The page is reversed to oldest-first, so the next call passes the first
     * element's id; for example, with pageSize 20 a page holding ids 81..100 leads to lastId 81,
     * which returns 61..80.
     */
    public List<TalkDetail> listChatMessages(int customerId, long lastId, int pageSize) {
        TalkDetailDao talkDetailDao = daoManager.getDaoSession().getTalkDetailDao();

        QueryBuilder<TalkDetail> qb = talkDetailDao.queryBuilder().offset(0).limit(pageSize).orderDesc(TalkDetailDao.Properties.Id);
        if (lastId == 0) {
            qb.where(TalkDetailDao.Properties.Cid.eq(customerId));
        } else {
            qb.where(TalkDetailDao.Properties.Cid.eq(customerId), TalkDetailDao.Properties.Id.lt(lastId));
        }
        List<TalkDetail> list = qb.list();
        Collections.reverse(list);

        return list;
    }

    /**
     * Returns the row id that greenDAO gives the inserted message.
     */
    public long saveChatMessage(TalkDetail t) {
        return daoManager.getDaoSession().getTalkDetailDao().insert(t);
    }

    /**
     * Does nothing when no message has this row id.
     */
    public void modifyChatMessageStatus(long messageId, int status) {
        TalkDetail t = daoManager.getDaoSession().getTalkDetailDao().loadByRowId(messageId);
        if (t != null) {
            t.setStatus(status);
            daoManager.getDaoSession().getTalkDetailDao().update(t);
        }
    }

    /**
     * Shorthand for setting the message status to 1.
     */
    public void clearChatMessageUnread(long messageId) {
        modifyChatMessageStatus(messageId, 1);
    }

    /**
     * Loads the message by row id and writes the new duration back.
     */
    public void modifyVoiceMessageDuration(long messageId, int duration) {
        TalkDetail t = daoManager.getDaoSession().getTalkDetailDao().loadByRowId(messageId);
        t.setDuration(duration);
        daoManager.getDaoSession().getTalkDetailDao().update(t);
    }

    /**
     * Prepares a message for resending with a new send date: media files are located by date, so
     * an image or voice file is copied from the path for the old date to the path for now. Then
     * the stored row is deleted and the loaded object is returned to the caller.
     */
    public TalkDetail removeMessageForResend(Context context, long messageId) {
        TalkDetail t = daoManager.getDaoSession().getTalkDetailDao().loadByRowId(messageId);
        Date sendDate = new Date();
        String destFilePath;
        String srcFilePath;

        // 2: image message, 3: voice message; media files are stored by send date
        switch (t.getType()) {
            case 2:
                destFilePath = ChatImageManager.getMediaLocalPath(context, sendDate, t.getContent());
                srcFilePath = ChatImageManager.getMediaLocalPath(context, t.getDateline(), t.getContent());

                // When both dates give the same path the file is already in place, so no copy is
                // made.
                if (!destFilePath.equals(srcFilePath)) {
                    FileUtils.copyFile(new File(srcFilePath), new File(destFilePath));
                }
                break;
            case 3:
                destFilePath = SoundRecorder.getSoundLocalPath(context, sendDate, t.getContent());
                srcFilePath = SoundRecorder.getSoundLocalPath(context, t.getDateline(), t.getContent());

                if (!destFilePath.equals(srcFilePath)) {
                    FileUtils.copyFile(new File(srcFilePath), new File(destFilePath));
                }

                break;
            default:
                break;
        }

        // The row is gone, but the returned object still carries its old id and fields.
        daoManager.getDaoSession().getTalkDetailDao().delete(t);
        return t;
    }

    public List<QuickReply> listQuickReply() {
        // SortNo ascending gives the order that modifyQuickReplySortNo stores.
        QueryBuilder<QuickReply> qb = daoManager.getDaoSession().getQuickReplyDao().queryBuilder().orderAsc(QuickReplyDao.Properties.SortNo);
        return qb.list();
    }

    /**
     * Each reply's sort number is its array index, so {"a","b"} is stored as a with 0 and b with
     * 1; null ids let the database assign keys.
     */
    public void initQuickReply(String[] replies) {
        List<QuickReply> quickReplies = new ArrayList<QuickReply>();

        for (int i = 0; i < replies.length; i++) {
            quickReplies.add(new QuickReply(null, replies[i], i));
        }
        daoManager.getDaoSession().getQuickReplyDao().insertInTx(quickReplies);
    }

    /**
     * Renumbers to 0..n-1 in list order, so callers pass the list already reordered, and all
     * updates run in one transaction.
     */
    public void modifyQuickReplySortNo(List<QuickReply> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSortNo(i);
        }
        daoManager.getDaoSession().getQuickReplyDao().updateInTx(list);
    }

    public QuickReply saveQuickReply(String reply, int sortNo) {
        QuickReply r = new QuickReply(null, reply, sortNo);
        // The generated id is put on the object so later updateQuickReply or removeQuickReply
        // calls can find the row.
        long id = daoManager.getDaoSession().getQuickReplyDao().insert(r);
        r.setId(id);
        return r;
    }

    public void updateQuickReply(long id, String content) {
        // Looks up the reply by row id, then writes the new text.
        QuickReply r = daoManager.getDaoSession().getQuickReplyDao().loadByRowId(id);
        r.setReply(content);
        daoManager.getDaoSession().getQuickReplyDao().update(r);
    }

    public void removeQuickReply(QuickReply item) {
        // greenDAO deletes by the entity's key, so the item needs its id, as from listQuickReply
        // or saveQuickReply.
        daoManager.getDaoSession().getQuickReplyDao().delete(item);
    }


}
