package uts.sdk.modules.DCloudUniGetProvider

import io.dcloud.uniapp.IUniError

interface IGetProviderFail : IUniError
