package com.beltalin.easytask.activities;

/**
 * 用户任务
 */
public class UserTaskActivity
{
}
