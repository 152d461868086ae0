/*
 * Builds a business contact with one phone, one email and one address, turns it into JSON text and
 * back, and checks that each value survives. It also checks that fields never set stay null and
 * that reading the name of a null item gives null.
 */
package com.dalvevo.data;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ItemTest {
    @Test
    public void jsonRoundTripKeepsNamePhonesEmailsAndAddresses() throws Exception {
        Item item = new Item();
        item.setName("Anna");
        item.setType("business");
        Phone phone = new Phone();
        phone.setNumber("+100");
        phone.setType("business-mobile");
        // Phones, emails and addresses are added through static helpers that take the item.
        Item.addPhone(item, phone);
        Email email = new Email();
        email.setAddress("a@example.org");
        Item.addEmail(item, email);
        Address address = new Address();
        address.setStreet("Main 1");
        address.setCity("Town");
        Item.addAddress(item, address);

        // Going through the JSON string, not the object, checks that the written text parses back.
        Item back = Item.fromJson(new JSONObject(Item.toJson(item).toString()));
        assertEquals("Anna", Item.getName(back));
        // The type "business" set above is what isBusiness reports.
        assertTrue(back.isBusiness());
        assertEquals("+100", back.getPhones().get(0).getNumber());
        assertEquals("business-mobile", back.getPhones().get(0).getType());
        assertEquals("a@example.org", back.getEmails().get(0).getAddress());
        assertEquals("Main 1", Address.getStreet(back.getAddresses().get(0)));
        // The PO box was never set and must come back null, not as an empty string.
        assertNull(Address.getPoBox(back.getAddresses().get(0)));
        assertEquals("Town", back.getAddresses().get(0).getCity());
        // A null item gives a null name instead of throwing.
        assertNull(Item.getName(null));
    }
}
