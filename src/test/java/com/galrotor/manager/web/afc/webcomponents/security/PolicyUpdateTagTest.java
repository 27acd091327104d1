/*
 * Drives the policy tag's save the way a posted form does: a signed-in user is put in the security
 * context, the request carries the policy and role fields, and a FormRoles form built from that
 * request is stored in the session. doEndTag() then runs the save, and the result is read back
 * through RoleManager: exactly one role of policy type has the unique name, and it lists one role
 * with the posted role name.
 */
package com.galrotor.manager.web.afc.webcomponents.security;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.manager.web.auth.forms.FormRoles;

/** The policy form's save: a posted new policy (id -1) with a new role. */
public class PolicyUpdateTagTest extends ManagerContextTestBase
{
    /**
     * Clears the security context after each test, so the user signed in here does not carry over
     * into later tests on the same thread.
     */
    @After
    public void signOut()
    {
        SecurityContextHolder.clearContext();
    }

    @Test
    public void savesANewPolicyWithItsRole() throws Exception
    {
        AffiniumUser user = UserManager.getInstance().createAffiniumUser("asm_admin");
        // The user goes into the thread's security context with null credentials and the user's
        // own authorities before the tag runs.
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
        String name = unique("policy");
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/unica/jsp/policy.jsp");
        request.addParameter("policyName", name);
        request.addParameter("policyDesc", "new");
        // Both the container id and the role id are -1, so the form describes a new policy and a
        // new role; the name fields give them their unique names.
        request.addParameter(SecurityConstants.ROLECONTAINERID, "-1");
        request.addParameter("roleId", "-1");
        request.addParameter("roleName", name + "_role");
        request.addParameter("roleDesc", "its role");
        // The tag is given only a page context over this request, so the form reaches it through
        // the session attribute under FormRoles.SESSION_NAME.
        FormRoles form = new FormRoles(request);
        form.setApplication("Campaign");
        request.getSession().setAttribute(FormRoles.SESSION_NAME, form);

        PolicyUpdateTag tag = new PolicyUpdateTag();
        tag.setPageContext(new MockPageContext(new MockServletContext(), request));
        tag.setPartitionId("partition1");
        tag.doEndTag();

        RoleManager roles = RoleManager.getInstance();
        // unique(...) gives a name that no earlier run used, so exactly one role can match it.
        List<Role> saved = roles.getRolesByName(name);
        assertEquals(1, saved.size());
        assertEquals(Role.ROLETYPE_POLICY, saved.get(0).getType());
        List<Role> policyRoles = roles.listPolicyRoles(saved.get(0).getId());
        assertEquals(1, policyRoles.size());
        assertEquals(name + "_role", policyRoles.get(0).getName());
    }
}
