/*
 * Keeps local copies of customer groups and customer contacts in the greenDAO session held by the
 * injected daoManager. Groups are ordered by sortNo, and a reorder rewrites sortNo from list
 * positions. Contacts are found by customerId, optionally narrowed by patientId, and edited by row
 * id. Clearing and saving are separate methods, so replacing a whole set takes a clear followed by
 * a save.
 */
package com.torlelio.doctormobile.service.logic;

import android.text.TextUtils;

import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.dao.CustomerContactDao;
import com.torlelio.doctormobile.dao.CustomerGroup;
import com.torlelio.doctormobile.dao.CustomerGroupDao;
import com.torlelio.doctormobile.manager.GreenDaoManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class CustomerService {

    @Bean
    GreenDaoManager daoManager;

    /**
     * 重新加载dao
     */
    public void reloadDao() {
        daoManager.reloadDaoManager();
    }

    public List<CustomerGroup> listContactGroup() {
        QueryBuilder<CustomerGroup> qb = daoManager.getDaoSession().getCustomerGroupDao().queryBuilder();
        qb.orderAsc(CustomerGroupDao.Properties.SortNo);
        return qb.list();
    }

    public CustomerGroup saveContactGroup(String name, int sortNo) {
        // The id is null so the database assigns one. insert returns the new row id, which is set
        // back on the returned group.
        CustomerGroup g = new CustomerGroup(null, name, sortNo);
        long id = daoManager.getDaoSession().getCustomerGroupDao().insert(g);
        g.setId(id);
        return g;
    }

    public void clearContactGroups() {
        daoManager.getDaoSession().getCustomerGroupDao().deleteAll();
    }

    public void saveContactGroups(List<CustomerGroup> list) {
        // insertInTx writes the whole list in one transaction.
        daoManager.getDaoSession().getCustomerGroupDao().insertInTx(list);
    }

    public void clearCustomerContacts() {
        daoManager.getDaoSession().getCustomerContactDao().deleteAll();
    }

    public void saveCustomerContacts(List<CustomerContact> list) {
        daoManager.getDaoSession().getCustomerContactDao().insertInTx(list);
    }

    public void updateContactGroup(long id, String content) {
        // Expects a group with this row id to exist. The loaded group is renamed and written back.
        CustomerGroup g = daoManager.getDaoSession().getCustomerGroupDao().loadByRowId(id);
        g.setName(content);
        daoManager.getDaoSession().getCustomerGroupDao().update(g);
    }

    public void modifyContactGroupSortNo(List<CustomerGroup> list) {
        // Each group's sortNo becomes its list index. For example, [B, A, C] gives B=0, A=1, C=2,
        // and listContactGroup then returns them in that order.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSortNo(i);
        }
        daoManager.getDaoSession().getCustomerGroupDao().updateInTx(list);
    }

    public void removeContactGroup(CustomerGroup group) {
        daoManager.getDaoSession().getCustomerGroupDao().delete(group);
    }

    public List<CustomerContact> listCustomerContact() {
        return daoManager.getDaoSession().getCustomerContactDao().loadAll();
    }

    public CustomerContact findCustomerContact(int customerId) {
        // A null patientId sends the lookup down the branch that matches customerId alone.
        return findCustomerContact(customerId, null);
    }

    public CustomerContact findCustomerContact(int customerId, String patientId) {
        QueryBuilder<CustomerContact> builder = daoManager.getDaoSession().getCustomerContactDao().queryBuilder();
        CustomerContact contact = null;
        try {
            QueryBuilder<CustomerContact> qb = builder;
            // TextUtils.isEmpty treats null and "" alike. With no patientId, the first contact
            // matching customerId is taken. get(0) throws when nothing matches, and the catch
            // turns that into a null result.
            if (TextUtils.isEmpty(patientId)) {
                qb.where(CustomerContactDao.Properties.CustomerId.eq(customerId));
                contact = qb.list().get(0);
            } else {
                qb.where(CustomerContactDao.Properties.CustomerId.eq(customerId), CustomerContactDao.Properties.PatientId.eq(patientId));
                // With a patientId, the customerId and patientId pair is matched, and unique()
                // returns null when no contact matches.
                contact = qb.unique();
            }
        } catch (Exception e) {}

        // Any exception from either query leaves contact null, so callers must handle a null
        // return.
        return contact;
    }

    public CustomerGroup findCustomerGroup(long groupId) {
        return daoManager.getDaoSession().getCustomerGroupDao().loadByRowId(groupId);
    }

    public void modifyNoteName(long rowId, String name) {
        CustomerContactDao dao = daoManager.getDaoSession().getCustomerContactDao();
        // Expects a contact with this row id. The loaded entity is changed and written back, and
        // modifyMemo below works the same way.
        CustomerContact c = dao.loadByRowId(rowId);
        c.setNoteName(name);
        dao.update(c);
    }

    public void modifyMemo(long rowId, String content) {
        CustomerContactDao dao = daoManager.getDaoSession().getCustomerContactDao();
        CustomerContact c = dao.loadByRowId(rowId);
        c.setDescription(content);
        dao.update(c);
    }

    public void modifyCustomerContact(CustomerContact customerContact) {
        daoManager.getDaoSession().getCustomerContactDao().update(customerContact);
    }

    public void removeCustomer(long rowId) {
        daoManager.getDaoSession().getCustomerContactDao().deleteByKey(rowId);
    }

    public void removeCustomer(String patientId) {
        List<CustomerContact> contacts = daoManager.getDaoSession().getCustomerContactDao().queryBuilder()
                .where(CustomerContactDao.Properties.PatientId.eq(patientId)).list();
        // A contact is deleted only when exactly one has this patientId. With zero or several
        // matches, the table stays unchanged.
        if (contacts.size() == 1) {
            daoManager.getDaoSession().getCustomerContactDao().delete(contacts.get(0));
        }
    }

    public void removeCustomer(int customerId, String patientId) {
        CustomerContact customerContact = findCustomerContact(customerId, patientId);
        // A null from findCustomerContact, including a lookup error it swallowed, means nothing is
        // deleted.
        if (customerContact != null) {
            daoManager.getDaoSession().getCustomerContactDao().delete(customerContact);
        }
    }

    public void modifyCustomerGroup(long rowId, int groupId) {
        CustomerContact customer = daoManager.getDaoSession().getCustomerContactDao().loadByRowId(rowId);
        // Moves the contact with this row id to another group by rewriting its groupId.
        customer.setGroupId(groupId);
        daoManager.getDaoSession().getCustomerContactDao().update(customer);
    }
}
