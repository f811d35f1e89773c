/*
 * Wraps one friend data object and derives values from it, or edits it in place. Display names
 * come from a contact resolver when one is given or configured. Otherwise they fall back through
 * the formatted first and last names, the email, a phone-number-like id and a localized unknown
 * label. The phone-number methods read and change the data object's own number collection, and
 * setPhoneNumber relies on removeNumber to find the entry to replace.
 */
package com.belmevia.sdk.pub.db.datamanager;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.common.NameOrder;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.IContactResolver;
import com.belmevia.sdk.pub.db.data.IBaseFriendData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;

public class BaseFriendManager<T extends IBaseFriendData & Serializable> implements Serializable {

    /**
     * Shared, not copied: phone-number edits below change this object directly, so anyone else
     * holding it sees them.
     */
    private final T _data;

    public BaseFriendManager(T data){
        _data = data;
    }

    public T getData(){
        return _data;
    }



    public String getDisplayName(){
        return getDisplayName(C2CallSdk.contactResolver());
    }

    /**
     * The resolver's name is preferred. If it is null, or there is no resolver, a first-then-last
     * fallback is used. When the resolver returned null, that fallback uses no resolver; without
     * a resolver, it goes through the global resolver.
     */
    public String getDisplayName(IContactResolver resolver){
        String ret = null;
        if(resolver != null) {
            ret = resolver.getDisplayNameByFriend(this.getData());
            if(ret == null) {
                Ln.w("fc_tmp", "* * * Warning: BaseFriendManager.getDisplayName() - name is null for: %s", this.getData());
                // A null resolver is passed explicitly so that the fallback chain runs rather than
                // asking the same resolver again.
                ret = getDisplayName(NameOrder.FirstSecond, null);
            }
        } else {
            ret = getDisplayName(NameOrder.FirstSecond);
        }
        return ret;
    }

    public String getDisplayName(NameOrder order){
        return getDisplayName(order, C2CallSdk.contactResolver());
    }

    public String getDisplayName(NameOrder order, IContactResolver resolver){
        String ret = null;

        if(resolver != null) {
            ret = resolver.getDisplayNameByFriend(this.getData());
        } else {
            ret = getDisplayNameByNamesOnly(order);

            String email = getData().getEmail();
            String id = getData().getId();
            ret = StringExtra2.isEmpty(ret) ? email : ret;
            if(StringExtra2.isEmpty(ret)) {
                if (StringExtra2.isPhoneNumber(id)) {
                    ret = id;
                } else {
                    ret = C2CallSdk.instance().getContext().getString(R.string.sc_std_label_unknown);
                }
            }
        }
        return ret;
    }

    /**
     * Each part is trimmed, and a separator is added only when both parts are present. Examples:
     * SecondCommaFirst with last "Doe" and first " Jane " gives "Doe, Jane". FirstSecond with
     * first null and last "Doe" gives "Doe". Orders not listed return null.
     */
    protected String getDisplayNameByNamesOnly(NameOrder order){
        String ret = null;
        String firstName = getData().getFirstname();
        String lastName = getData().getLastname();
        switch(order){
            case None:
            case FirstSecond:
                ret = StringExtra2.nullToEmpty(firstName).trim();
                if(StringExtra2.isEmpty(lastName) == false){
                    ret += (StringExtra2.isEmpty(ret) ? "" : " ") + StringExtra2.nullToEmpty(lastName).trim();
                }
                break;
            case SecondFirst:
                ret = StringExtra2.nullToEmpty(lastName).trim();
                if(StringExtra2.isEmpty(firstName) == false){
                    ret += (StringExtra2.isEmpty(ret) ? "" : " ") + StringExtra2.nullToEmpty(firstName).trim();
                }
                break;
            case SecondCommaFirst:
                ret = StringExtra2.nullToEmpty(lastName).trim();
                if(StringExtra2.isEmpty(firstName) == false){
                    if(StringExtra2.isEmpty(ret) == false){
                        ret += ", ";
                    }
                    ret += StringExtra2.nullToEmpty(firstName).trim();
                }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Replaces the first existing entry of this type, then appends the new one, so duplicates that
     * already exist beyond the first are kept. A null type or a null collection makes this a
     * no-op. An empty number is still added, and removeEmptyNumbers can prune it later.
     */
    public void setPhoneNumber(SCPhoneNumberType type, String phoneNumber){
        Ln.d("fc_tmp", "BaseFriendManager.setPhoneNumber() - type: %s, number: %s", type, phoneNumber);
        if(type == null || _data.getPhoneNumbers() == null)
            return;

        // removeNumber only finds the entry; the removal happens below.
        SCPhoneData oldData = removeNumber(type);
        Ln.d("fc_tmp", "BaseFriendManager.setPhoneNumber() - remove old number: %s", oldData);
        if(oldData != null){
            _data.getPhoneNumbers().remove(oldData);
        }
        // The type is stored as its string form, and the lookups map it back with
        // SCPhoneNumberType.create, so both must agree.
        _data.getPhoneNumbers().add(new SCPhoneData(phoneNumber, type.toString(), _data));
        Ln.d("fc_tmp", "BaseFriendManager.setPhoneNumber() - number count: %s", _data.getPhoneNumbers().size());
    }

    public boolean hasPhoneNumbers(){
        return getData().getPhoneNumbers() != null && getData().getPhoneNumbers().isEmpty() == false;
    }


    /**
     * Remove phone numbers with no number set.
     */
    public void removeEmptyNumbers(){
        // Matches are collected first and removed afterwards, because removing while iterating
        // would break the loop. The collection must be non-null here.
        ArrayList<SCPhoneData> emptyNumbers = new ArrayList<SCPhoneData>();
        for(SCPhoneData data : _data.getPhoneNumbers()){
            if(StringExtra2.isEmpty(data.getNumber())){
                emptyNumbers.add(data);
            }
        }

        _data.getPhoneNumbers().removeAll(emptyNumbers) ;
    }

    /**
     * Returns the first entry whose stored type maps to the given type, or null when none does or
     * the type is null. The collection is not changed.
     */
    public SCPhoneData removeNumber(SCPhoneNumberType type){
        SCPhoneData ret = null;
        if(type == null)
            return ret;

        for(SCPhoneData data : _data.getPhoneNumbers()){
            ret = data;
            SCPhoneNumberType t = SCPhoneNumberType.create(data.getNumberType());
            if(t == type){
                break;
            }
            //cleanup
            ret = null;
        }
        return ret;
    }

    public EnumSet<SCPhoneNumberType> getPhoneNumberMask(){
        return getPhoneNumberMask(true);
    }

    // The flag is not evaluated; the None type is never part of the result.
    public EnumSet<SCPhoneNumberType> getPhoneNumberMask(boolean includeNoneType){
        Ln.d("fc_tmp", "BaseFriendManager.getPhoneNumberMask() - %s", this);
        EnumSet<SCPhoneNumberType> ret = null;
        if(_data.getPhoneNumbers() == null){
            Ln.d("fc_tmp", "BaseFriendManager.getPhoneNumberMask() - number collection is null");
            ret = EnumSet.noneOf(SCPhoneNumberType.class);
        }
        else {
            ret = EnumSet.noneOf(SCPhoneNumberType.class);
            for (SCPhoneData data : _data.getPhoneNumbers()) {
                SCPhoneNumberType t = SCPhoneNumberType.create(data.getNumberType());
                if (t != SCPhoneNumberType.None) {
                    ret.add(t);
                }
            }
        }

        return ret;
    }

}
