(function(){var s=document.createElement('style');s.innerHTML='#root,.acw,._55wo{background-color:transparent !important}';(document.head||document.documentElement).appendChild(s);})()
