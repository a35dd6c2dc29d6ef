/*
 * Parses a task response into an interface status, a user type and a task list, with helpers to
 * check the switch and the user type and to pick the new-user task.
 */
package com.torbedor.iReader.user.model

import com.alibaba.fastjson.JSON
import com.torbedor.iReader.user.NewUserDataStore

class WelfareTaskPkg(
    val interfaceStatus: Int,
    val userType: String?,
    val tasks: List<WelfareTaskInfoBean>
) {

    fun isInterfaceValid(): Boolean = interfaceStatus == NewUserDataStore.INTERFACE_SWITCH_ON

    fun isNewUser(): Boolean = userType == "new"

    fun newUserTask(): WelfareTaskInfoBean? =
        tasks.lastOrNull { it.task_type == WelfareTaskInfoBean.TYPE_NEW_USER }

    companion object {
        @JvmStatic
        fun parse(response: String): WelfareTaskPkg {
            val json = JSON.parseObject(response)
            // Accepts both a response wrapped in "body" and a bare one.
            val body = json?.getJSONObject("body") ?: json
            val taskInfo = body?.getJSONArray("task_info")
            val tasks = if (taskInfo == null) emptyList()
            else JSON.parseArray(taskInfo.toString(), WelfareTaskInfoBean::class.java) ?: emptyList()
            // A missing interface_status gives -1, so isInterfaceValid returns false.
            return WelfareTaskPkg(
                body?.getInteger("interface_status") ?: -1,
                body?.getString("user_type"),
                tasks
            )
        }
    }
}
